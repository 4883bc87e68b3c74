/*
 * Shows the signed-in user's profile, balance, deposit, points, verification status and
 * order-taking switch, and opens the related screens from its rows. Each server action first sets
 * currType, then calls loadData; run() branches on currType to pick the request, and handler
 * branches on the same field to apply the result. Because currType is one shared field, the
 * handler reads whatever value it holds when the message arrives. A successful reload or pull
 * refresh rereads the user records from DBOperation, redraws the page, then chains a message-count
 * request. The avatar goes through three activity results: pick or shoot, rotate, then upload.
 */
package com.galdevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.R;
import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.ImageUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogSelect;
import com.galdevex.widget.PullToRefreshLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * 功能：个人中心页面
 */
public class CUUserCenter extends BaseFragment {
	/**
	 * 请求服务器状态值
	 */
	private static final int UPHeadImg = 0, SaveState = 1, ReLoadData = 2, PullGetInfo = 3,
			AccountINFO = 7, GetMessage = 9;
	/**
	 * Holds the result of the latest request; run() overwrites it and handler reads it, so only
	 * one request's result is kept at a time.
	 */
	private DataInfo data = new DataInfo();
	/**
	 * currType picks both the request in run() and the branch in handler. doubleClick is set to 1
	 * when a refresh starts and reset to 0 in handler, so refresh taps are ignored until that
	 * request returns.
	 */
	private int currType = ReLoadData, doubleClick = 0;
	private ImageButton backBtn;
	private TextView titleTxt; 
	private Button sureBtn;
	/**
	 * pictureFile is the camera output target; newFile is where the rotated image is written and
	 * the file that is later uploaded.
	 */
	private File pictureFile, newFile;
	/**
	 * Order-taking state as text ("0", "1" or "2"), filled by saveBusyState and sent as the
	 * "state" value.
	 */
	private String busyState = "";
	private String fileName, imgPath;
	private ArrayList<String> areas = new ArrayList<String>();
	private ArrayList<Integer> areasId = new ArrayList<Integer>();
	/**
	 * Set when onCreateView finds a cached view, so onActivityCreated skips the initial fill and
	 * request on a re-attach.
	 */
	private boolean reload = false;
	private ImageView user_switch, headImg, user_earnest, user_tname;
	private TextView user_integral, user_level, user_tel, txt_busyStatus,
			txt_authentication, user_amount, user_area, user_name, input_earnest,
			input_integer;
	private LinearLayout price_layout, integral_layout, number_layout, upUserInfo_layout,
			layout_authentication,input_payaccount_layout,layout_busyStatus,
			input_earnest_layout,input_integer_layout,input_feedback_layout,input_comment_layout;
	private BitmapManager bmpManager;
	private String headUrl;
	private PullToRefreshLayout refresh_view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls and reused, so widgets and their state survive
		// while this fragment is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.cuusercenter_layout, null);
		} else {
			reload = true;
		}
		// Detaches the cached view from any old parent first, because a view that still has a
		// parent cannot be attached to a new container.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setView();
		// Only the first creation draws from the stored user data and starts the ReLoadData
		// request, which is currType's initial value.
		if (!reload) {
			loadViewData();
			loadData(0);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_layout_back:// 刷新
			// The refresh button is relabelled as a refresh icon in setView. The doubleClick check
			// drops repeat taps while a refresh is running.
			if (doubleClick == 0) {
				doubleClick = 1;
				currType = ReLoadData;
				loadData(R.string.progress_refresh);
			}
			break;
		case R.id.top_layout_sure:// 系统设置
			intent = new Intent(activity, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.head_img:// 上传头像
			String[] arr = { "修改头像", "查看大图", "我的概况"};
			MyDialogSelect select = new MyDialogSelect(activity, "选择", arr,
					new OnMyItemClickListener() {
						@Override
						public void onMyItemClick(int id) {
							// 上传头像
							if (id == 0) {
								currType = UPHeadImg;
								upPicture();// 选择修改头像
							} else if (id == 1) {
								// 跳转到查看大图
								Intent picintent = new Intent();
								// The avatar URL field may hold several comma-separated URLs. The
								// viewer gets all of them and opens at index 0.
								picintent.putExtra("urlArray", userLocation.getGravaterUrl().
										split(","));
								picintent.putExtra("index", 0);
								picintent.setClass(activity,
										PhotosActivity.class);
								startActivity(picintent);
							} else if (id == 2) {
								Intent intent = new Intent(activity,
										CUMasterDetailActivity.class);
								intent.putExtra("id", MyApplication.uid);
								startActivity(intent);
							} 
						}
					});
			select.show();
			break;
		case R.id.number_layout:
		case R.id.upUserInfo_layout:// 编辑个人资料
			intent = new Intent(activity, CUUpdateUserInfo.class);
			startActivity(intent);
			break;
		case R.id.input_earnest_layout:// 缴交诚信保障金
		case R.id.user_earnest:
			intent = new Intent(activity, CUAmountEnsureActivity.class);
			startActivityForResult(intent, 10);
			break;
		case R.id.user_tname://实名认证
		case R.id.layout_authentication:
			// Shows a status message first, then opens the verification screen whatever the status
			// is. Request code 10 makes onActivityResult reread and redraw the user data when that
			// screen returns OK.
			switch (userInfo.getStatus()) {
			case 1:// 未通过审核
				showText("您的实名信息未通过审核，请修改后重新提交！");
				 break;
			case 2:// 审核中
				showText("管理员正在审核，请耐心等待！");
				break;
			case 3:// 已认证
				showText("您的实名信息已通过认证！");
				 break;
			case 4:// 审核失败
				showText("您的实名信息未通过审核，请修改后重新提交！");
				break;
			default:
				break;
			}
			intent = new Intent(activity, CUAuthenticationActivity.class);
			startActivityForResult(intent, 10);
			break; 
		case R.id.layout_busyStatus:// 接单状态 
		case R.id.user_switch: 
			String[] states = {"开启接单","暂停接单"};
			MyDialogSelect selectState = new MyDialogSelect(activity, "接单状态", states, new OnMyItemClickListener() {
				@Override
				public void onMyItemClick(int id) {
					// Updates the label and icon at once. A server save is started only when the
					// stored state differs, so choosing the current state sends no request.
					// Choosing "paused" stores 2, not 1.
					if(id == 0){
						txt_busyStatus.setText("接单已开启"); 
						txt_busyStatus.setTextColor(getResources().getColor(R.color.green));
						user_switch.setImageResource(R.drawable.accept);
						//修改服务器中的接单状态   0接单 1忙碌  2暂停接单
						if(userLocation.getState() != 0){
							saveBusyState(0);
							return;
						} 
					}else{
						txt_busyStatus.setText("接单已暂停");
						txt_busyStatus.setTextColor(getResources().getColor(R.color.red_make));
						user_switch.setImageResource(R.drawable.accept_no);
						if(userLocation.getState() !=2){
							saveBusyState(2);
							return;
						}
					}
				} 
			});
			selectState.show();
			  
			break;
		case R.id.price_layout:// 消费记录
			intent = new Intent(activity, CUAmountLogList.class);
			intent.putExtra("typeID", 0);
			startActivity(intent);
			break;
		case R.id.integral_layout:// 积分记录
		case R.id.input_integer_layout:
			intent = new Intent(activity, CUAmountLogList.class);
			intent.putExtra("typeID", 1);
			startActivity(intent);
			break;
		case R.id.input_payaccount_layout:// 支付账户
			// Fetches the payment account first; handler opens the account screen with the result.
			currType = AccountINFO;
			loadData(0);
			break; 
		case R.id.input_comment_layout://评价管理
			intent = new Intent(activity, CUCommentList.class);
			intent.putExtra("typeID", 0);
			startActivity(intent);
			break;
		case R.id.input_feedback_layout://意见反馈
			intent = new Intent(activity, FeedBackActivity.class);
			startActivity(intent);
			break;
		default:
			break; 
		}
	}  


	/**
	 * 保存接单状态
	 * 
	 * @param state:0接单 1忙碌 2暂停接单
	 */
	private void saveBusyState(int state) {
		// Only stores the state and request type; the request itself runs through loadData and
		// run().
		currType = SaveState;
		busyState =state+"";
		loadData(0);
	}

	/**
	 * 创建View
	 * 
	 */
	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// The top bar is reused: the right button opens settings and the left back button acts as
		// refresh.
		sureBtn.setBackgroundResource(R.drawable.setting);
		sureBtn.setVisibility(View.VISIBLE);
		backBtn.setImageResource(R.drawable.refreshs);
		backBtn.setOnClickListener(this);
		titleTxt.setText("个人中心");
		sureBtn.setOnClickListener(this);
		headImg = (ImageView)findViewById(R.id.head_img);
		headImg.setOnClickListener(this);
		user_earnest = (ImageView)findViewById(R.id.user_earnest);
		user_tname = (ImageView)findViewById(R.id.user_tname);
		user_switch = (ImageView)findViewById(R.id.user_switch);
		user_earnest.setOnClickListener(this);
		user_tname.setOnClickListener(this); 
		user_switch.setOnClickListener(this); 
		user_integral = (TextView)findViewById(R.id.user_integral);
		txt_authentication = (TextView)findViewById(R.id.txt_authentication); 
		user_level = (TextView)findViewById(R.id.user_level);
		user_tel = (TextView)findViewById(R.id.user_tel); 
		txt_busyStatus = (TextView)findViewById(R.id.txt_busyStatus); 
		price_layout = (LinearLayout)findViewById(R.id.price_layout); 
		price_layout.setOnClickListener(this); 
		integral_layout = (LinearLayout)findViewById(R.id.integral_layout); 
		integral_layout.setOnClickListener(this); 
		number_layout= (LinearLayout)findViewById(R.id.number_layout); 
		number_layout.setOnClickListener(this);//编辑
		upUserInfo_layout = (LinearLayout)findViewById(R.id.upUserInfo_layout); 
		upUserInfo_layout.setOnClickListener(this); //编辑个人资料
		layout_authentication= (LinearLayout)findViewById(R.id.layout_authentication); 
		layout_authentication.setOnClickListener(this); 
		input_payaccount_layout= (LinearLayout)findViewById(R.id.input_payaccount_layout);
		input_payaccount_layout.setOnClickListener(this);
		layout_busyStatus= (LinearLayout)findViewById(R.id.layout_busyStatus);
		layout_busyStatus.setOnClickListener(this);
		//设置头像图片
		Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.headimg); 
		// The bundled head image serves as the default bitmap for avatar loads.
		bmpManager = new BitmapManager(defaultBitmap, mScreenWidth,
				mScreenHeight);
		user_area = (TextView)findViewById(R.id.user_area); 
		user_amount = (TextView)findViewById(R.id.user_amount); 
		user_name = (TextView)findViewById(R.id.user_name); 
		input_earnest = (TextView)findViewById(R.id.input_earnest); 
		input_integer = (TextView)findViewById(R.id.input_integer); 
		input_earnest_layout= (LinearLayout)findViewById(R.id.input_earnest_layout);
		input_earnest_layout.setOnClickListener(this);
		input_integer_layout= (LinearLayout)findViewById(R.id.input_integer_layout);
		input_integer_layout.setOnClickListener(this);
		input_feedback_layout= (LinearLayout)findViewById(R.id.input_feedback_layout);
		input_feedback_layout.setOnClickListener(this);
		input_comment_layout= (LinearLayout)findViewById(R.id.input_comment_layout);
		input_comment_layout.setOnClickListener(this);
		refresh_view = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		// Pull-to-refresh goes through PullListener, which uses the PullGetInfo branch so handler
		// can close the refresh header.
		refresh_view.setOnPullRefreshListener(new PullListener());
		
	}

	/**
	 * load 界面个人信息
	 * 
	 */
	private void loadViewData() { 
		// Shows the nickname when the name is null or empty.
		String username = userInfo.getName(); 
		if(StringUnit.isNullOrEmpty(username)){
			username = userInfo.getNickname();
		} 
		user_name.setText(username); 
		String phone = userInfo.getTel(); 
		user_tel.setText(phone);
		user_level.setText("V"+String.valueOf(userAmount.getUserLevelID()));
		headUrl = userLocation.getGravaterUrl();
		// The displayed balance excludes the deposit only when hasEarnest is 1 and the deposit is
		// positive. Example: amount 150 and deposit 100 show 50 and 100. Amount 80 and deposit 100
		// give -20, which is clamped to 0.
		float money = userAmount.getUserAmount(),
		      earnest = 0;
		// 是否缴纳保证金
		if (userAmount.getHasEarnest() == 1 && userAmount.getEarnestMoney() > 0) {  
			money -= userAmount.getEarnestMoney();
			earnest = userAmount.getEarnestMoney();
		}
		if (money < 0)
			money = 0; 
		user_area.setText("诚信保障金：￥"+  ConvertUnit.toString(earnest));
		user_amount.setText("￥ " + ConvertUnit.toString(money));
		user_integral.setText(((int) userAmount.getUserIntegral()) + "");
		input_integer.setText(((int) userAmount.getUserIntegral()) + "");
		// With no deposit, the row shows a green call to pay instead of an amount.
		if (earnest > 0) {
			input_earnest.setText("￥"+ConvertUnit.toString(earnest));
			user_earnest.setImageResource(R.drawable.bao);
		} else {
			input_earnest.setText("缴纳");
			input_earnest.setTextColor(getResources().getColor(R.color.green));
		}   
		//0接单 1忙碌 2暂停接单
		if(userLocation.getState() == 0){
			txt_busyStatus.setText("接单已开启"); 
			user_switch.setImageResource(R.drawable.accept);
			
		}else{
			txt_busyStatus.setText("接单已暂停");
			txt_busyStatus.setTextColor(getResources().getColor(R.color.red_make));
		} 
		setIdentity();
		setGravater();
	}
	
	/**
	 * 设置用户头像
	 */
	private void setGravater() {
		// Loads a thumbnail form of the avatar URL into headImg only when a URL is set; otherwise
		// the layout's image stays.
		if (!StringUnit.isEmpty(userLocation.getGravaterUrl())) {

			bmpManager.loadCorPic(activity,
					StringUnit
							.imageThumbnaiGet(userLocation.getGravaterUrl()),
					headImg);
		}
	}

	/**
	 * 设置用户是否通过认证
	 */
	private void setIdentity() { 
		// Resets to the unverified icon first, so only status 3 shows the verified icon even after
		// an earlier redraw. Statuses outside 1 to 4 leave the label text unchanged.
		user_tname.setImageResource(R.drawable.true_name_no);
		switch (userInfo.getStatus()) {
		case 1:// 未通过审核
			txt_authentication.setText(R.string.unidentity);
			break;
		case 2:// 审核中
			txt_authentication.setText(R.string.reviewing);
			break;
		case 3:// 已认证
			txt_authentication.setText(R.string.have_identity);
			user_tname.setImageResource(R.drawable.true_name);
			break;
		case 4:// 审核失败
			txt_authentication.setText(R.string.review_fialed);
			break;
		default:
			break;
		}
		 
	}

	/**
	 * 请求服务器方法
	 */
	public void run() {
		// Both refresh types re-login with flag 1, fetching fresh user data. Handler then rereads
		// the user records from DBOperation.
		if (currType == ReLoadData || currType == PullGetInfo) {
			data = RequestUrl.login(activity, userInfo.getUserAccount(),
					userInfo.getPwd(), 1);
		} else if (currType == UPHeadImg) {
			data = RequestUrl.upPicture(activity, newFile, "user", true,
					0);
			// When a request fails with a message containing the timeout marker, the code logs in
			// again with the stored account, password and flag. If that login returns state 1, it
			// repeats the request once. The same pattern is used for the account and message-count
			// requests.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) &&
					data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.upPicture(activity, newFile,
							"user", true, 0);
				}
			}
		}  else if (currType == AccountINFO) {
			data = RequestUrl.common(activity, "payaccount",
					null);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) &&
					data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(activity, "payaccount",
							null);
				}
			}
		} else if (currType == GetMessage) {
			String[] values = { "userID", userInfo.getUserId() };
			data = RequestUrl.common(activity, "getmessagecount",
					values);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) &&
					data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(activity,
							"getmessagecount", values);
				}
			}
		} else if (currType == SaveState) {
			String[] value = { "state", busyState};
			data = RequestUrl.common(activity, RequestUrl.headServer, 
					"savebusystatus", value,0);
			// For the busy-state save, a success is followed by a login with flag 1. data then
			// holds the login result, and handler rereads userLocation afterwards.
			if(data.getState() == 0){
				if (!StringUnit.isEmpty(data.getMessage()) &&
						data.getMessage().contains("超时")){
					data = RequestUrl.login(activity, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.common(activity,
								RequestUrl.headServer, "savebusystatus", value,0);
					}
				}
			}else{
				//重登录一次
				data = RequestUrl.login(activity, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
			}
		}
		// The result state becomes msg.what. Handler treats 0 as failure and any other value as
		// success for the current currType.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * 处理服务器返回数据
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is closed and the refresh lock released before any branch, so
			// both run whether the request succeeds or fails.
			if (loading != null)
				loading.dismiss();
			doubleClick = 0;
			if (msg.what == 0) {// 服务器状态异常
				// A failed pull refresh still has to close the refresh header, with code 1.
				if(currType == PullGetInfo){
					refresh_view.refreshFinish(1);// 刷新失败
				}  
				if(data.getMessage().equals("编辑失败")){
					showText("已成功提交！",false);
				}else{
					showText(data.getMessage(), false);
				}
			} else if (currType == ReLoadData) {// 重新登录
				userInfo = DBOperation.getUserInfo(activity);
				userLocation = DBOperation.getUserLocation(activity);
				userAmount = DBOperation.getUserAmount(activity);
				loadViewData();// 重新加载View
				// After a successful reload the page is redrawn, then currType is switched and a
				// message-count request is started. The handler therefore runs again for
				// GetMessage.
				currType = GetMessage;
				loadData(0);
			} else if (currType == PullGetInfo) {// 下拉刷新
				refresh_view.refreshFinish(0);// 刷新成功
				userInfo = DBOperation.getUserInfo(activity);
				userLocation = DBOperation.getUserLocation(activity);
				userAmount = DBOperation.getUserAmount(activity);
				loadViewData();// 重新加载View
				currType = GetMessage;
				loadData(0);
			} else if (currType == UPHeadImg) {// 上传头像
				// The upload result's data is kept as the new avatar URL. headImg already shows
				// the local bitmap set in onActivityResult.
				headUrl = data.getData();
			} else if (currType == AccountINFO) {// 支付账户
				Intent intent = new Intent(activity, CUAmountActivity.class);
				intent.putExtra("bankCount", data.getMessage());
				intent.putExtra("info", data.getData());
				startActivityForResult(intent, 10);
			}
			//提醒未读消息 
			else if (currType == GetMessage) {
				// Only a numeric count is saved, under "all_message" in the private
				// "handler_message" preferences. Any other data is ignored.
				if (StringUnit.isNumeric(data.getData())) {
					// 计算handler数据
					int allcount = Integer.parseInt(data.getData());
					SharedPreferences sharedPreferences = activity.getSharedPreferences("handler_message", FragmentActivity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("all_message", allcount);
					editor.commit();
				}
			}else if(currType == SaveState){//保存接单状态
				userLocation = DBOperation.getUserLocation(activity);
			}
		};
	};

	/**
	 * 下拉刷新回调
	 *
	 */ 
	public class PullListener implements PullToRefreshLayout.OnPullRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// The pull refresh uses its own type so that handler calls refreshFinish on the
			// layout.
			currType = PullGetInfo;
			loadData(0);
		}  
	}   

	/**
	 * 上传用户头像
	 */
	private void upPicture() {
		String[] sources = getResources().getStringArray(R.array.gravater);
		MyDialogSelect dialog = new MyDialogSelect(activity, getString(R.string.up_images),
				sources, new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						// Option 0 takes a photo into a new temp file in the image folder. If no
						// such file can be obtained, an SD card error is shown. Option 1 opens the
						// gallery picker. Both results come back through onActivityResult, with
						// codes 1 and 2.
						switch (id) {
						case 0:// 拍照
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(activity,
									fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
								return;
							}
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra("output",
									Uri.fromFile(pictureFile));
							startActivityForResult(getImageByCamera, 1);
							break;
						case 1:// 相册
							Intent getImage = new Intent(
									"android.intent.action.GET_CONTENT");
							getImage.addCategory("android.intent.category.OPENABLE");
							getImage.setType("image/*");
							startActivityForResult(getImage, 2);
							break;
						default:
							break;
						}
					}
				});
		dialog.show();
	}

	@Override
	public void onActivityToFragment(String tabID, Bundle bundle) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// One intent is reused to start the rotate screen for codes 1 and 2. Its result comes back
		// as code 3.
		Intent intent = new Intent();

		switch (requestCode) {
		case 1:// 拍图片
			if (resultCode == Activity.RESULT_OK) {
				// pictureFile can be null here if this fragment's fields were reset while the
				// camera was open.
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity :: " + " " + msg);
					}
					Toast.makeText(activity,msg, Toast.LENGTH_LONG).show();
					return;
				}
				// The rotated copy is written to a "new_" + fileName file, which becomes the file
				// that is uploaded.
				newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
				intent.setClass(activity, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 1);
				startActivityForResult(intent, 3);
			}
			break;
		case 2:
			// The gallery result is used whenever it carries data; the result code is not checked.
			// The path is first resolved from a non-standard URI and then from the content
			// resolver.
			if (data != null) {
				Uri uri = data.getData();
				// 通过uri的方式返回，部分手机可能回回被某些程序赋予特殊格式，如 content://,
				// 142857,content://media/external/images/media/1400，此时无法通过getContentResolver()
				// .query查询
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				// 如果是标准Uri,通过下面的方法检索图片
				if (StringUnit.isEmpty(filepath))
					imgPath = FileUnit.getAbsoluteImagePath(activity, uri);
				else
					imgPath = filepath;

				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
				intent.setClass(activity, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 1);
				startActivityForResult(intent, 3);
			}
			break;
		case 3:// 更换头像
			// Shows the rotated image and starts the upload. currType was set to UPHeadImg when
			// "change avatar" was chosen. Any exception from decoding or display is swallowed,
			// leaving the old image.
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bitmap img = BitmapFactory.decodeFile(newFile.getPath());
					if (newFile != null && img != null) {
						headImg.setImageBitmap(ImageUnit.createBitmap(img));
						loadData(R.string.progress_uppicture);
					}
				} catch (Exception ex) {
				}
			}
			break;
		case 9://编辑信息
			// Case 9 has no break, so an OK result also runs case 10's block, and the data is
			// reread and redrawn a second time.
			if (resultCode == Activity.RESULT_OK) {
				userInfo = DBOperation.getUserInfo(activity);
				userLocation = DBOperation.getUserLocation(activity);
				userAmount = DBOperation.getUserAmount(activity);
				loadViewData();// 重新加载View
			}
		case 10://支付账户，提现
			// Request code 10 is shared by the deposit, verification and payment-account screens.
			// An OK result from any of them rereads all three user records and redraws the page.
			if (resultCode == Activity.RESULT_OK) {
				userInfo = DBOperation.getUserInfo(activity);
				userLocation = DBOperation.getUserLocation(activity);
				userAmount = DBOperation.getUserAmount(activity);
				loadViewData();// 重新加载View
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean onBackPressed() { 
		// Returns false, leaving the back key unhandled by this fragment.
		return false;
	}

}
