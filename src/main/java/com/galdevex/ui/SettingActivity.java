/*
 * Runs the settings screen: on open it fills labels from the login state, stored preferences and
 * the app version, then starts a chain of background steps. The chain is driven by currType: run()
 * does the blocking work for the current step and posts to handler, and handler updates the UI,
 * moves currType to the next step and calls loadData again. On open the chain goes cache size →
 * help-image count, and after a cache clear it goes clear → cache size → help-image count. onClick
 * dispatches each settings row to a screen, a dialog or a preference toggle.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdevex.bean.AccountMsg;
import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.imp.VersionListener;
import com.galdevex.service.pullService;
import com.galdevex.service.pushService;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.UpdateManager;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogConfirm;
import com.galdevex.widget.MyDialogSelect;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;

/**
 * 设置中心
 */
public class SettingActivity extends BaseActivity {
	private Button sureBtn;// 提交
	private TextView titleTxt;// 标题
	private Button quitBtn;// 注销
	private TextView accountTxt;// 去登录
	private TextView CountSDSize_layout;// 当前缓存大小
	private TextView downimages_text;// 是否只在wifi条件下自动下载图片 (1：仅wifi下载; 0：正常下载)
	private TextView this_version;//当前版本
	private TextView message_text;// 是否接收新订单通知 (1：是; 0：否)
	/**
	 * Holds the latest help-image-count response; run() fills it and handler reads getData() from
	 * it once the HelpImgCount step finishes.
	 */
	private DataInfo data = new DataInfo();
	/**
	 * Selects which branch both run() and handler take. It starts at GetSize (0), so the loadData
	 * call in setView begins by measuring the cache, and handler advances it step by step
	 * afterwards.
	 */
	private int currType = 0;// 请求网络类型
	/**
	 * Step codes for currType; handler walks them in the order DeleteFile → GetSize →
	 * HelpImgCount.
	 */
	private final static int GetSize = 0;// 获取缓存大小
	private final static int DeleteFile = 1;// 清空缓存文件
	private final static int HelpImgCount = 2;//示例图片数量
	/**
	 * Formatted cache size produced by CommonUnit.CountAllSize in run() and shown by handler in
	 * CountSDSize_layout.
	 */
	private String SizeCount = "";// 当前缓存
	/**
	 * Stays 0 until handler parses the server count; while it is 0, the help row only shows a wait
	 * message instead of opening images.
	 */
	private int HelpImgSum = 0;//示例图片数量
	/**
	 * Mirrors the "pushSwidth" preference, which defaults to 1 when nothing has been stored yet.
	 */
	private int pushSwidth = 1;// 是否接收推送消息 (1：是; 0：否)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		setView();
	}

	// 页面初始化
	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		quitBtn = (Button) findViewById(R.id.setting_layout_exit_account);
		accountTxt = (TextView) findViewById(R.id.setting_account);
		this_version = (TextView) findViewById(R.id.this_version);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText(R.string.setting);
		// 获取缓存大小
		CountSDSize_layout = (TextView) findViewById(R.id.CountSDSize_layout);
		// LOGINTYPE decides whether the account row reads as switching accounts or as logging in.
		if (MyApplication.LOGINTYPE) {
			accountTxt.setText(R.string.change_account);
		} else {
			accountTxt.setText(R.string.login_account);
		}
		downimages_text = (TextView) findViewById(R.id.downimages_text);
		// Reflects the flag loaded into MyApplication; the layout_downimages click flips this same
		// flag and saves it under "wifiSwidth".
		if (MyApplication.onlyWifiDownloadImg) {
			downimages_text.setText("开启");
			downimages_text.setTextColor(getResources().getColor(R.color.green));
		} else {
			downimages_text.setText("关闭");
			downimages_text.setTextColor(getResources().getColor(R.color.red_make));
		}
		this_version.setText("当前版本："+CommonUnit.getCurrentVersion(SettingActivity.this));
		// 计算缓存大小
		loadData(0);
		message_text = (TextView) findViewById(R.id.message_text);
		// 是否接收推送消息设置
		pushSwidth = SharedPreferUnit.getPrefer(this, "pushSwidth", "", 1);
		if (pushSwidth == 1) {
			message_text.setText("接收");
			message_text.setTextColor(getResources().getColor(R.color.green));
		} else {
			message_text.setText("关闭");
			message_text.setTextColor(getResources().getColor(R.color.red_make));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_layout_back:
			// 返回
			finish();
			break;
		case R.id.setting_layout_change_pwd:
			// 修改密码
			if (MyApplication.LOGINTYPE) {
				intent = new Intent(SettingActivity.this, ChangePwdActivity.class);
				startActivity(intent);
			} else {
				CommonUnit.loginAccount(SettingActivity.this);
			}
			break;
		case R.id.setting_layout_about:
			// 关于我们
			intent = new Intent(SettingActivity.this, AboutAppActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_qr:
			//点击二维码
			intent = new Intent();
			// split(",") on a single URL gives a one-element array, because PhotosActivity takes
			// "urlArray" as a string array; "index" 0 opens that only image.
			intent.putExtra("urlArray", (System.getProperty("galdevex.host", "http://www.downloads.example") + "/app_Download/kb_wx.jpg").split(","));
			intent.putExtra("index", 0);
			intent.setClass(SettingActivity.this, PhotosActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout_guide_center:
			// 新手教程
			intent = new Intent(SettingActivity.this, GuideActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout_help:
			// 接单教程
			if (HelpImgSum>0) {
				// Builds numbered URLs, e.g. HelpImgSum 3 gives masterimg/1.jpg, 2.jpg and 3.jpg,
				// using the host from the "galdevex.host" system property or the default.
				String[] urlArray = new String[HelpImgSum];
				for ( int i=0;i<HelpImgSum;i++) {
					urlArray[i] = System.getProperty("galdevex.host", "http://www.downloads.example") + "/app_Download/masterimg/"+(i+1)+".jpg";
				}
				// Only the first image's cache file is checked, and it stands for the whole set:
				// if it exists, no network warning is shown.
				boolean catched = false;
				String firstImgUrl = urlArray[0];
				//先确定第一张图片是否有缓存
				if (!StringUnit.isEmpty(firstImgUrl)) {
					if (FileUnit.getImgNetPath(this, StringUnit.changeImgName(firstImgUrl)).exists()) {
						catched = true;
					}
				}
				//如果没有缓存并且不是WIFI环境，给与提示阅读
				if (!catched && MyApplication.netWorkType != 1) {
					String msg = "需要从网络加载示例图片，推荐在WIFI环境下浏览，是否继续？";
					MyDialogConfirm dialogConfirm = new MyDialogConfirm(
							SettingActivity.this, "提示", msg, new OnMyMultiClickListener() {
						
						@Override
						public void onMySureClick(Bundle bundle) {
							Intent intent = new Intent();
							intent.putExtra("urlArray", urlArray);
							intent.putExtra("index", 0);
							intent.setClass(SettingActivity.this, PhotosActivity.class);
							SettingActivity.this.startActivity(intent);
						}
						
						@Override
						public void onMyCancelClick() {}
					});
					dialogConfirm.show();
				} else {
					intent = new Intent();
					intent.putExtra("urlArray", urlArray);
					intent.putExtra("index", 0);
					intent.setClass(SettingActivity.this, PhotosActivity.class);
					startActivity(intent);
				}
			} else {
				//示例图片数量尚未获取
				showText("请稍候……");
			}
			break;
		case R.id.setting_layout_agreement:
			// 用户协议
			intent = new Intent(SettingActivity.this, CUAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout_regist:
			// 注册协议
			intent = new Intent(SettingActivity.this, ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout_webinfo:
			// 资讯中心
			intent = new Intent(SettingActivity.this, CUWebView.class);
			intent.putExtra("url", "/Wap/Set/Show.html?k=masternav");
			startActivity(intent);
			break;
		case R.id.setting_layout_new_version:
			// 检查新版本
			if (NetWork.haveNetworkConnection(SettingActivity.this)) {
				UpdateManager.getUpdateManager().checkAppUpdate(SettingActivity.this, tv, toast,true,new VersionListener() {
					
					@Override
					public void notUpdate() {}
				},true);
			} else {
				showText(R.string.open_net);
			}
			break;
		case R.id.setting_layout_clearSD:
			// 清空所有缓存
			currType = DeleteFile;
			MyDialogConfirm dialogConfirm = new MyDialogConfirm(SettingActivity.this, "提示",
					"您确定要清空所有缓存吗？", new OnMyMultiClickListener() {

						@Override
						public void onMySureClick(Bundle bundle) {
							loadData(R.string.progress_seting);
						}

						@Override
						public void onMyCancelClick() {
						}
					});
			dialogConfirm.show();
			break;
		case R.id.layout_message:
			// 是否忽略消息
			if (pushSwidth == 1) {
				MyDialogConfirm dialogNoPush = new MyDialogConfirm(SettingActivity.this, "提示",
						"您确定关闭消息接收功能吗？如有新订单信息您将无法及时报价！", new OnMyMultiClickListener() {

							@Override
							public void onMySureClick(Bundle bundle) {
								pushSwidth = 0;
								message_text.setText("关闭");
								message_text.setTextColor(getResources().getColor(R.color.red_make));
								// 关闭个推消息接收
								PushManager.getInstance().turnOffPush(SettingActivity.this);
								PushManager.getInstance().stopService(SettingActivity.this);
								SharedPreferUnit.setPrefer(SettingActivity.this, "pushSwidth", "", pushSwidth);
							}

							@Override
							public void onMyCancelClick() {}
						});
				dialogNoPush.show();
			} else {
				pushSwidth = 1;
				message_text.setText("接收");
				message_text.setTextColor(getResources().getColor(R.color.green));
				// 开启个推消息接收
				PushManager.getInstance().initialize(this, pullService.class);
				PushManager.getInstance().registerPushIntentService(SettingActivity.this, pushService.class);
				PushManager.getInstance().turnOnPush(this);
			}
			// Runs right after either branch. In the switch-off branch pushSwidth is still 1 here,
			// because the dialog has only been shown, so the 0 is stored only by the confirm
			// callback.
			SharedPreferUnit.setPrefer(this, "pushSwidth", "", pushSwidth);
			break;
		case R.id.layout_downimages:
			// wifi条件下自动下载图片
			if (MyApplication.onlyWifiDownloadImg) {
				downimages_text.setText("关闭");
				downimages_text.setTextColor(getResources().getColor(R.color.red_make));
				MyApplication.onlyWifiDownloadImg = false;
				SharedPreferUnit.setPrefer(SettingActivity.this, "wifiSwidth", "", 0);
			} else {
				downimages_text.setText("开启");
				downimages_text.setTextColor(getResources().getColor(R.color.green));
				MyApplication.onlyWifiDownloadImg = true;
				SharedPreferUnit.setPrefer(SettingActivity.this, "wifiSwidth", "", 1);
			}
			break;
		case R.id.setting_layout_feedback:
			// 意见反馈
			if (MyApplication.LOGINTYPE) {
				intent = new Intent(SettingActivity.this, FeedBackActivity.class);
				startActivity(intent);
			} else {
				CommonUnit.loginAccount(SettingActivity.this);
			}

			break;
		case R.id.setting_layout_change_account:
			// 切换账号
			ArrayList<AccountMsg> accountMsgs = DBOperation.getAllAccount(SettingActivity.this);
			// With no stored accounts there is nothing to pick from, so the else branch goes
			// straight to the login screen.
			if (accountMsgs != null && accountMsgs.size() > 0) {
				// The arrays get one extra slot for the "add account" entry; e.g. 2 stored
				// accounts give length 3, with index 2 as "add" and null left in pwd, pwdmd5 and
				// rembers there.
				final String[] accounts = new String[accountMsgs.size() + 1];
				final String[] pwd = new String[accountMsgs.size() + 1];
				final String[] pwdmd5 = new String[accountMsgs.size() + 1];
				final int[] rembers = new int[accountMsgs.size() + 1];
				for (int i = 0; i <= accountMsgs.size(); i++) {
					if (i == accountMsgs.size()) {
						accounts[i] = "添加账号";
					} else {
						accounts[i] = accountMsgs.get(i).getAccount();
						pwd[i] = accountMsgs.get(i).getPwd();
						rembers[i] = accountMsgs.get(i).getRemeber();
						pwdmd5[i] = accountMsgs.get(i).getPasswordmd5();
					}
				}
				MyDialogSelect dialogSelect = new MyDialogSelect(SettingActivity.this,
						getString(R.string.select_account), accounts, new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								// The current client is closed whichever entry is picked, before
								// going to the login screen.
								if (application.getClient() != null) {
									application.getClient().close();
								}
								// Picking the last entry ("add account") skips both stopping push
								// and updating the database and just opens the login screen; any
								// other index rewrites that account through
								// DBOperation.updateAccount.
								if (id != accounts.length - 1) {
									PushManager.getInstance().stopService(SettingActivity.this);
									DBOperation.updateAccount(SettingActivity.this, accounts[id], pwd[id], 1, pwdmd5[id]);
								}
								Intent intent = new Intent(SettingActivity.this, CULoginActivity.class);
								startActivity(intent);
							}
						});
				dialogSelect.show();
			} else {
				intent = new Intent(SettingActivity.this, CULoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.setting_layout_exit_account:
			// 注销
			CommonUnit.exitAccount(SettingActivity.this);
			break;
		}
	}

	@Override
	public void run() {
		// Runs the blocking part of the step chosen by currType, then posts to handler on the UI
		// thread.
		if (currType == DeleteFile) {
			// 清空缓存数据代码
			CommonUnit.deleteAll(SettingActivity.this);
			handler.sendEmptyMessage(DeleteFile);
		} else if (currType == GetSize) {
			// 计算缓存大小
			SizeCount = CommonUnit.CountAllSize(SettingActivity.this);
			// handler branches on currType, not on msg.what, so the message code sent here does
			// not change which branch it takes.
			handler.sendEmptyMessage(DeleteFile);
		}else if (currType == HelpImgCount) {
			// Request parameters are passed as a flat array of name then value.
			String[] nameValuePairs = new String[2];
			nameValuePairs[0] = "packName";
			nameValuePairs[1] = "galdevex";
			data = RequestUrl.common(SettingActivity.this, "gethelpimgsum", nameValuePairs);
			// When a request fails (state 0) with a message containing "超时", the code logs in
			// again with the stored user info and, only if that login returns state 1, retries the
			// request once.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1){
					data = RequestUrl.common(SettingActivity.this, "gethelpimgsum", nameValuePairs);
				}
			}
			// The response state is sent as the message code, but handler reads the result from
			// data, using currType to pick its branch.
			handler.sendEmptyMessage(data.getState());
		}
	}

	/**
	 * Advances the step chain on the UI thread. Each branch except HelpImgCount sets the next
	 * currType before calling loadData, so the chain stops after the help-image count is parsed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == DeleteFile) {
				showText("缓存已成功清空", false);
				// After a clear, the cache is measured again so the shown size is refreshed.
				currType = GetSize;
				loadData(0);
			} else if (currType == GetSize) {
				CountSDSize_layout.setText(SizeCount);
				currType = HelpImgCount;
				loadData(0);
			} else if (currType == HelpImgCount) {
				// StringUnit.toInt turns the server's data string into the image count that the
				// help row needs to be greater than 0.
				HelpImgSum = StringUnit.toInt(data.getData());
			}
		};
	};
}
