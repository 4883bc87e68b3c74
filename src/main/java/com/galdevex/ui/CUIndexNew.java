/*
 * Shows the home screen of an order-taking app: the user's service city, an order-count summary,
 * an order action button, and a switcher that launches or downloads the app's other editions. Each
 * user action stores a request kind in currType and starts work through loadData. run() then does
 * the network or file work off the UI thread and posts data's state to handler, which updates
 * views on the thread that built the fragment. currType, data and downUrl are shared by the click
 * code, the worker thread and the handler, so the handler reads whatever kind was last set.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.VersionMsg;
import com.galdevex.imp.MyCityClickListener;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.PullCitys;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.AutoScrollTextView;
import com.galdevex.widget.MyDialogCity;
import com.galdevex.widget.MyDialogConfirm;
import com.galdevex.widget.MyDialogSelect;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CUIndexNew extends BaseFragment
{
	/**
	 * Request kinds kept in currType; run() and handler both branch on them, so each kind needs a
	 * matching branch in both places.
	 */
	private static final int GetCity = 0;
	private static final int GetInfo = 1;
	private static final int SaveCity = 2;
	private static final int DownloadUser = 3;
	private static final int DownloadKMaster = 4;
	private ImageButton backBtn;
	private Button sureBtn;
	
	private TextView serviceCity, btn_about,
			operation, toOrder, btn_set, countInfo, countInfoAll,
			countNumber;
	private LinearLayout btn_call, CityBox, versionInfo, countInfobox;
	private AutoScrollTextView text_alert;

	private DataInfo data = new DataInfo();
	/**
	 * Written on the UI thread before loadData and read later by run() and handler; it starts as
	 * GetInfo, so the first load fetches the order counts.
	 */
	private int currType = GetInfo;
	
	/**
	 * Holds either the download web page chosen in the edition dialog or, after a good download,
	 * the local apk's file Uri; handler opens it as a page or installs it depending on the posted
	 * state.
	 */
	private Uri downUrl = null;
	/**
	 * Kept as "province.city" and passed to the city dialog, which uses it as the current
	 * selection; it stays empty when the service city is nationwide.
	 */
	private String searchCityNames = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The inflated view is cached across view recreations, and isNewView tells
		// onActivityCreated whether this is a fresh inflation.
		if (view == null)
		{
			isNewView = true;
			view = inflater.inflate(R.layout.cuindex_new_layout, null,false);
		}
		else
		{
			isNewView = false;
		}
		// A cached view may still be attached to its old container, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
		{
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setView();
		loadView();
		// On a reused view, currType may still hold an older kind such as SaveCity; resetting it
		// keeps that kind from running again, so the screen only reloads the order counts.
		if(!isNewView)
			currType = GetInfo;
		loadData(0);
		// The prompt appears only when a specific city is set (ID above 0) and the user's service
		// area is still empty; a nationwide setting never prompts.
		if(MyApplication.serviceCityID > 0 && StringUnit.isNullOrEmpty(userLocation.getArea()))
		{
			new MyDialogConfirm(activity, "提示", "您还没有设置可接单的服务区域，只有正确设置后才能接单，是否立即前往设置？", new OnMyMultiClickListener() {				
				@Override
				public void onMySureClick(Bundle bundle)
				{
					Intent intent = new Intent(activity, CUUpdateUserInfo.class);
					activity.startActivity(intent);					
				}				
				@Override
				public void onMyCancelClick()
				{
					
				}
			}).show();					
		}
		// A stored value of 0 means push registration has not yet succeeded; RequestThread stores
		// the server's state here, so a nonzero state stops later attempts.
		int pushRegisterSwith = SharedPreferUnit.getPrefer(activity, "pushRegister", "swith", 0);
		if (pushRegisterSwith == 0)
		{
			new RequestThread().start();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.CityBox:
			new MyDialogCity(activity, application.provinces.get("provinces"),new MyCityClickListener() {
				@Override
				public void OnCityClick(String provinceName,
						String cityName, String countyName, int provinceId,
						int cityId, int countyId)
				{
					// Both names must be present before anything changes. A save request is sent
					// only when the city ID really differs. For example, choosing ID 12 while 12
					// is already set just refreshes the label.
					if(!StringUnit.isEmpty(provinceName) && !StringUnit.isEmpty(cityName))
					{
						int appCityID = MyApplication.serviceCityID;
						MyApplication.serviceCityID = cityId;
						MyApplication.serviceCityName = cityName;
						serviceCity.setText(cityName);
						searchCityNames = provinceName+ "." + cityName;
						if (appCityID != cityId)
						{
							currType = SaveCity;
							loadData(0);
						}
					}
				}

				// Cancelling the dialog means nationwide: the ID becomes 0 and the name "全国". The
				// change is saved only if a specific city was set before.
				@Override
				public void OnCityCancel()
				{
					int appCityID = MyApplication.serviceCityID;
					MyApplication.serviceCityID = 0;
					MyApplication.serviceCityName = "全国";
					serviceCity.setText(MyApplication.serviceCityName);
					if (appCityID != 0)
					{
						currType = SaveCity;
						loadData(0);
					}
				}
			}, 2,searchCityNames,1).show();
			break;
		case R.id.versionInfo:
			new MyDialogSelect(activity, "更换", new String[] {"用户版", "厨具专业版"},
					new OnMyItemClickListener() {
						@Override
						public void onMyItemClick(int id)
						{
							// Index 0 or 1 chooses the edition. getPackageInfo throws when the
							// package is not installed, and the inner catch leaves packageinfo
							// null, which routes the flow to the download path.
							try
							{
								Uri uri = null;
								PackageInfo packageinfo = null; 
								PackageManager packageManager = null;
								String packName = "";
								if (id == 0)
								{
									uri = Uri.parse("http://www.app.example/appuser.html");
									packName = "com.cunionhelpuserall.ui";
									currType = DownloadUser;
								} else if(id == 1) {
									uri = Uri.parse("http://www.app.example/appkmaster.html");
									packName = "com.cunionmasterhelp.ui";
									currType = DownloadKMaster;
								}
								try
								{
									packageManager = activity.getPackageManager();
									if (packageManager != null)
									{
										packageinfo = packageManager.getPackageInfo(packName, 0);
									}
								} catch(Exception e) {
									e.printStackTrace();
								}
								// An installed edition is launched directly. If it has no launch
								// intent, startActivity fails and the outer catch absorbs it.
								if(packageinfo != null)
								{
									Intent intent = packageManager.getLaunchIntentForPackage(packName);
									activity.startActivity(intent);
								} 
								else if(uri != null)
								{
									// downUrl first points to the web page, so if the apk step
									// fails, handler still has a page to open.
									downUrl = uri;
									loadData("正在下载中，请稍候！");
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}).show();
			break;
		case R.id.btn_call:
			Intent intent = new Intent(
					"android.intent.action.DIAL",
					Uri.parse("tel:4005550100"));
			activity.startActivity(intent);
			break;
		case R.id.btn_about:
			intent = new Intent(activity,
					AboutAppActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.btn_set:
			intent = new Intent(activity,
					SettingActivity.class);
			activity.startActivity(intent);
			break;
		}
	}

	private void setView()
	{
		serviceCity = (TextView) findViewById(R.id.serviceCity);
		CityBox = (LinearLayout) findViewById(R.id.CityBox);
		CityBox.setOnClickListener(this);
		text_alert = (AutoScrollTextView) findViewById(R.id.text_alert);
		btn_about = (TextView) findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		btn_set = (TextView) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);
		btn_call = (LinearLayout) findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		operation = (TextView) findViewById(R.id.operation);
		operation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(activity, CUIndex.class);
				activity.startActivityForResult(intent, 5);
			}
		});
		toOrder = (TextView) findViewById(R.id.toOrder);
		toOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ftaListener.onFragmentToActivity("订单", null);
			}
		});
		countInfo = (TextView) findViewById(R.id.countInfo);
		countInfoAll = (TextView) findViewById(R.id.countInfoAll);
		countNumber = (TextView) findViewById(R.id.countNumber);
		countInfobox = (LinearLayout) findViewById(R.id.countInfobox);
		versionInfo = (LinearLayout) findViewById(R.id.versionInfo);
		versionInfo.setOnClickListener(this);
		// These casts require the buttons' backgrounds to be GradientDrawable shapes. Any other
		// drawable throws here, and setView has no catch around it.
		GradientDrawable myGrad = (GradientDrawable) operation.getBackground();
		myGrad.setColor(this.getResources().getColor(R.color.green));
		myGrad = (GradientDrawable) toOrder.getBackground();
		myGrad.setColor(this.getResources().getColor(R.color.green));
		text_alert.init(activity.getWindowManager());
		text_alert.startScroll();
		
		countInfobox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ftaListener.onFragmentToActivity("订单", null);
			}
		});
	}

	private void loadView()
	{
		InputStream is = this.getClass().getClassLoader()
				.getResourceAsStream("city.xml");
		// The parsed city tree is cached in the application under "provinces" and parsed from
		// city.xml only when that entry is missing or empty.
		if (application.provinces.get("provinces") == null
				|| application.provinces.get("provinces").size() == 0)
			application.provinces.put("provinces", PullCitys.getAllCity(is));
		
		// A positive ID means a specific city. Missing names are resolved from the ID, with the
		// last argument choosing the display name instead of the search path. Anything else is
		// shown as nationwide.
		if (MyApplication.serviceCityID > 0)
		{			
			if (StringUnit.isNullOrEmpty(this.searchCityNames))
			{
				this.searchCityNames = PullCitys.getAddress(activity,
						MyApplication.serviceCityID, false);
			}
			if (StringUnit.isNullOrEmpty(MyApplication.serviceCityName))
			{
				MyApplication.serviceCityName = PullCitys.getAddress(
						activity, MyApplication.serviceCityID, true);
			}
		} else
			MyApplication.serviceCityName = "全国";
		
		serviceCity.setText(MyApplication.serviceCityName);
	}


	/**
	 * Starts run() on a new thread only when a network connection exists; otherwise it shows a
	 * message, and no handler message follows.
	 */
	private void refresh()
	{
		if (NetWork.haveNetworkConnection(activity))
		{
			Thread thread = new Thread(this);
			thread.start();
		}
		else
		{
			showText(R.string.open_net, false);
			return;
		}
	}
	
	@Override
	public void run()
	{
		// Runs on a worker thread. Each branch leaves its result in data, and its state becomes
		// the message code sent to handler at the end.
		if(currType == GetInfo)
		{
			data = RequestUrl.common(activity, RequestUrl.headServer, "alertquick",null, 0);
			if(!StringUnit.isEmpty(data.getMessage()))
			{
				// A message containing "超时" means the session expired. The code logs in again with
				// the stored account and retries the query once, but only if that login returns
				// state 1.
				if(data.getMessage().contains("超时"))
				{
					data = RequestUrl.login(activity,userInfo.getUserAccount(), userInfo.getPwd(), 1);
					if (data.getState() == 1)
					{							
						data = RequestUrl.common(activity, RequestUrl.headServer,"alertquick", null, 0);
					}
				}
			}
		}
		else if (currType == GetCity)
		{
			// Returns before the final sendEmptyMessage, so nothing is posted to handler for this
			// kind.
			return;
		}
		else if(currType == SaveCity)
		{
			// Values are sent as alternating key/value pairs, for example cityID "0" and cityName
			// "全国" after a cancel.
			String[] values = new String[] {"cityID", MyApplication.serviceCityID + "", "cityName", MyApplication.serviceCityName};
			data = RequestUrl.common(activity, RequestUrl.headServer,"saveservicecityid", values, 0);
			// Unlike the GetInfo branch, the relogin runs only when the save also reports state 0,
			// and it passes the user's own flag instead of 1.
			if(data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时"))
			{
				data = RequestUrl.login(activity,userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1)
				{							
					data = RequestUrl.common(activity, RequestUrl.headServer,"saveservicecityid", values, 0);						
				}
			}
		}
		else if(currType == DownloadUser || currType == DownloadKMaster)
		{
			// A fresh DataInfo makes sure the catch below can always set a state, even if the
			// version request throws.
			data = new DataInfo();
			try
			{
				String DownloadPackage = "cunionhelpuserall";
				if(currType == DownloadKMaster)
				{
					DownloadPackage = "cunionmasterhelp";
				}
				data = RequestUrl.common(activity, "getversion", new String[]{"package", DownloadPackage});
				if (data.getState() == 1)
				{
					VersionMsg versionMsg = JsonData.getVersionMsg(data.getData());
					String getName = versionMsg.getVersionName();
					// The file name includes the server's version name, so a new version gets a
					// new file, while the download URL below carries no version.
					String apkName = DownloadPackage + getName + ".apk";
					String apkPath = "";
					String storageState = Environment.getExternalStorageState(); // 判断是否插入了SD卡 
				    if(storageState.equals(Environment.MEDIA_MOUNTED))// 已插入SD卡
				    {
						String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cunion/Update/";
						File file = new File(path);
						if (!file.exists())
							file.mkdirs();
						apkPath = path + apkName;
				    }
					// apkPath stays empty when external storage is not mounted, and state 0 then
					// sends handler to the web page held in downUrl.
					if(apkPath == null || apkPath.equals(""))
					{
						data.setState(0);
					}
					else
					{
						// An apk already saved for this version is reused without downloading, but
						// only after it passes the package and signature check.
						File apkfile = new File(apkPath);					
						if (!apkfile.exists())
						{
							// A download is attempted only when MyApplication.netWorkType is 1;
							// any other value sends the user to the web page instead.
							if (MyApplication.netWorkType == 1)
							{
								String apkUrl = System.getProperty("galdevex.host", "https://www.app.example") + "/app_Download/" + DownloadPackage + ".apk";
								File dfile = FileUnit.DownLoadFile(apkUrl,apkPath);
								if (dfile != null && isSignedEdition(dfile, "com." + DownloadPackage + ".ui"))
								{
									downUrl = Uri.fromFile(dfile);
									data.setState(1);
								}
								else
								{
									data.setState(0);
								}
							} else
								data.setState(0);
						}
						else if (isSignedEdition(apkfile, "com." + DownloadPackage + ".ui"))
						{
							downUrl = Uri.fromFile(apkfile);
							data.setState(1);
						}
						else
							data.setState(0);
					}
				}
			}
			catch(Exception e) {
				data.setState(0);
			}
		}
		// Converts the branch result into the message code: 0 leads to the failure handling, and
		// any other state to the success handling for currType.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * 安装包须是所选版本的包，且与本应用签名相同；否则删除
	 */
	private boolean isSignedEdition(File apkfile, String packName)
	{
		try
		{
			// The archive's signer set is compared with this app's own signers as sets, so their
			// order does not matter. The archive's package name must also equal packName exactly.
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive != null && archive.signatures != null && archive.signatures.length > 0 && packName.equals(archive.packageName)
					&& installed.signatures != null && new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures))))
				return true;
		}
		catch(Exception e) {
		}
		// Reached on any mismatch or exception, so a rejected or unreadable apk never stays in the
		// update folder.
		apkfile.delete();
		return false;
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the fragment.
	 * Views are changed only here, never in run().
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (loading != null)
				loading.dismiss();
			// For a download kind, failure opens downUrl, which is still the web page, as an
			// ordinary view. Failures of other kinds only close the loading dialog.
			if (msg.what == 0)
			{
				if(currType == DownloadUser ||  currType == DownloadKMaster)
				{
					Intent intent = new Intent("android.intent.action.VIEW", downUrl);
					activity.startActivity(intent);					
				}
			}
			else
			{
				// On success, downUrl is the verified local apk and is opened with the
				// package-archive type so the system installer handles it.
				if(currType == DownloadUser ||  currType == DownloadKMaster)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(downUrl, "application/vnd.android.package-archive");
					activity.startActivity(intent);			
				}
				else if (currType == GetCity)
				{					
					serviceCity.setText(MyApplication.serviceCityName);
					currType = GetInfo;
					loadData(0);
				}
				else if(currType == SaveCity)
				{					
					currType = GetInfo;
					loadData(0);
				}	
				else if (currType == GetInfo && !StringUnit.isNullOrEmpty(data.getData()))
				{					
					// Missing JSON keys default to 0. waitHandler is stored in preferences before
					// the views are updated.
					int count = 0;
			        int waitHandler = 0;
			        try
			        {
			        	int waitPromise = 0;
			        	int waitQuote = 0;
						JSONObject jsonobj = new JSONObject(data.getData());
						if(jsonobj.has("count"))
							count = jsonobj.getInt("count");
						if(jsonobj.has("waitHandler"))
					        waitHandler = jsonobj.getInt("waitHandler");
						if(jsonobj.has("waitPromise"))
							waitPromise = jsonobj.getInt("waitPromise");
						if(jsonobj.has("waitQuote"))
							waitQuote = jsonobj.getInt("waitQuote");
						SharedPreferUnit.setPrefer(activity, "OrderCount","waitHandler", waitHandler);					
						updateReadCount();
						
						countInfoAll.setVisibility(View.GONE);
						countInfobox.setVisibility(View.VISIBLE);
						// A total count of 0 or less shows the "all" text instead of the counter
						// box. Otherwise the box shows one figure in priority order: waitPromise,
						// then waitHandler, then waitQuote. For example, counts 0, 2, 5 show "2
						// 条订单未完成".
						if(count <= 0)
						{
							countInfoAll.setVisibility(View.VISIBLE);
							countInfobox.setVisibility(View.GONE);
						}
						else
						{									
							if (waitPromise > 0)
							{
								countNumber.setText(waitPromise + "");
								countInfo.setText("条订单需立即联系用户");
							}							
							else if (waitHandler > 0)
							{
								countNumber.setText(waitHandler + "");
								countInfo.setText("条订单未完成");
							}
							else
							{
								countNumber.setText(waitQuote + "");
								countInfo.setText("条订单可报价");
								countInfobox.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(activity, CUIndex.class);
										activity.startActivityForResult(intent, 5);										
									}
								});
							}
						}					
						int waitPromiseID = 0, waitConfirmID = 0;
						if(jsonobj.has("waitPromiseID"))
							waitPromiseID = jsonobj.getInt("waitPromiseID");
						if(jsonobj.has("waitConfirmID"))
							waitConfirmID = jsonobj.getInt("waitConfirmID");
						// waitPromiseID takes precedence over waitConfirmID. Either one rebinds
						// the button to open that order's details on a red background; with
						// neither, it returns to the green order-list action.
						if (waitPromiseID > 0)
						{
							final int id = waitPromiseID;
							toOrder.setText("查看订单并与客户联系");
							toOrder.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity, CUOrderDetailActivity.class);
									intent.putExtra("orderID", id);
									activity.startActivityForResult(intent, 5);
								}
							});
							GradientDrawable myGrad = (GradientDrawable) toOrder.getBackground();
							myGrad.setColor(getResources().getColor(R.color.red_make));
						}
						else if (waitConfirmID > 0)
						{
							final int id = waitConfirmID;
							toOrder.setText("查看订单并确认抢单");
							toOrder.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity, CUOrderDetailActivity.class);
									intent.putExtra("orderID", id);
									activity.startActivityForResult(intent, 5);
								}
							});
							GradientDrawable myGrad = (GradientDrawable) toOrder.getBackground();
							myGrad.setColor(getResources().getColor(R.color.red_make));
						}
						else
						{
							toOrder.setText("管理我的订单");
							toOrder.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ftaListener.onFragmentToActivity("订单", null);
								}
							});
							GradientDrawable myGrad = (GradientDrawable) toOrder.getBackground();
							myGrad.setColor(getResources().getColor(R.color.green));
						}
					}
			        catch (JSONException e)
					{
						e.printStackTrace();
					}
			        catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Sends an empty tab ID with a bundle typed "msg_refresh" to the host activity through
	 * ftaListener.
	 */
	private void updateReadCount()
	{
		Bundle bundle = new Bundle();
		bundle.putString("type", "msg_refresh");
		ftaListener.onFragmentToActivity("", bundle);
	}
	
	@Override
	protected boolean onBackPressed()
	{
		return false;
	}

	@Override
	public void onActivityToFragment(String tabID, Bundle data)
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 matches the startActivityForResult calls on this screen, so returning
		// from the order screens reloads the counts; code 1 does nothing.
		if (requestCode == 1)
		{
			
		}
		else if (requestCode == 5)
		{
			currType = GetInfo;
			loadData(0);
		}
	}

	/**
	 * Registers the stored push client ID with the server on its own thread. It does nothing until
	 * a client ID has been saved, so it is tried again on a later screen creation.
	 */
	private class RequestThread extends Thread
	{
		@Override
		public void run()
		{
			String getuiClientID = SharedPreferUnit.getPrefer(
					activity, "pushRegister", "clientid");
			if (!StringUnit.isNullOrEmpty(getuiClientID))
			{
				DataInfo datainfo = RequestUrl.common(
						activity,
						"setpushid",
						new String[] { "clientID", getuiClientID,
								"package", "galdevex", 
								"userID", MyApplication.userId, "r",Math.random() + "_I"});
				// The returned state is stored whatever its value. Only a state of 0 lets
				// onActivityCreated start registration again.
				SharedPreferUnit.setPrefer(activity, "pushRegister", "swith",datainfo.getState());
			}
			else
			{
				LogFile.logPrint("推送服务尚未注册完成！");
			}
		}
	}

}
