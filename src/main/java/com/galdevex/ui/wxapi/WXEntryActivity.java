/*
 * Receives WeChat SDK callbacks and turns a successful authorization into an app login. A login
 * response stores the code, sets currType to getOpenID and starts run. run exchanges the code for
 * openid, access token and unionid, kept in MyApplication. handler then switches currType to
 * logined and calls loadData, which runs run again to log in to the app server. currType must be
 * set before each thread starts, because run and handleMessage both branch on it.
 */
package com.galdevex.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.ui.CUAuthTelMali;
import com.galdevex.ui.CUMain;
import com.galdevex.ui.R;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.LoadingDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler,Runnable {
	/**
	 * Public static so WXPayEntryActivity builds its API instance with the same id.
	 */
	public static String APP_ID = "YOUR_WX_APP_ID";
	public static String APP_Secret = "YOUR_WX_APP_SECRET";
	/** 事件处理类 */
	private IWXAPI api;
	private LinearLayout mlayout;
	/** 获取登录数据 */
	private DataInfo data = new DataInfo();
	/** 当前操作类别 */
	private int currType = 0;
	private String wxCode = "";

	private static final int getCode = 0;
	private static final int getOpenID = 1;
	private static final int logined = 2;
	public LoadingDialog loading;
	private String nickname;
	private String headimgurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_layout);

		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		// Dispatches the launching intent to onReq or onResp.
		api.handleIntent(getIntent(), this);
		SetView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return the latest intent before it is handed to the SDK.
		setIntent(intent);
		api.handleIntent(intent, this);
		SetView();
	}

	/**
	 * 界面初始化
	 */
	private void SetView() {
		// 设置空界面
		mlayout = (LinearLayout) findViewById(R.id.mlayout);
		// Tapping the empty layout closes the screen.
		mlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
		if (MyApplication.isDebug)
			Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 微信返回事件
	 */
	@Override
	public void onResp(BaseResp resp) {
		// 错误信息 0：成功 -1:错误 -2:用户取消 -4:认证失败
		LogFile.logPrint("onPayFinish, errCode = " + resp.errCode);
		// 获取消息类型 5：支付 1：登录
		LogFile.logPrint("onPayFinish, getType = " + resp.getType());

		// A successful login response returns early so the activity stays alive for the thread.
		// Every other outcome, including success of another type, falls through to finish.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			switch (resp.getType()) {
			case 1:
				wxCode = ((SendAuth.Resp) resp).code;
				currType = getOpenID;
				Thread thread = new Thread(this);
				thread.start();
				return;
			default:
				break;
			}
		} else {
			String msg = "";
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				msg = "您没有微信登录的权限";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				msg = "您已取消微信登录";
				break;
			case BaseResp.ErrCode.ERR_COMM:
				msg = "微信登录出现错误";
				break;
			case BaseResp.ErrCode.ERR_OK:
				msg = "";
				break;
			default:
				msg = "微信登录失败";
				break;
			}
			if (!StringUnit.isNullOrEmpty(msg))
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	@Override
	public void run() {
		// state becomes 1 only when access_token or unionid is present; openid alone leaves it 0.
		// An empty response or a parse error posts whatever state was reached.
		if (currType == getOpenID) {
			int state = 0;
			String url = String.format(
					"https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
					APP_ID, APP_Secret, wxCode);
			String jsonStr = NetWork.get(url);
			if (MyApplication.isDebug) {
				System.out.println("WXEntryActivity--->getId:" + Thread.currentThread().getId());
				System.out.println("WXEntryActivity--->jsonStr:" + jsonStr);
			}
			if (StringUnit.isNullOrEmpty(jsonStr)) {
				handler.sendEmptyMessage(state);
				return;
			}
			try {
				JSONObject jsonobj = new JSONObject(jsonStr);
				if (jsonobj.has("openid")) {
					MyApplication.wxOpenID = jsonobj.getString("openid");
				}
				if (jsonobj.has("access_token")) {
					MyApplication.wxTokenID = jsonobj.getString("access_token");
					state = 1;
				}
				if (jsonobj.has("unionid")) {
					MyApplication.wxUnionid = jsonobj.getString("unionid");
					state = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(state);
			return;
		} else if (currType == logined) {
			// Server state 0 means the account is not bound. Only then are the nickname and avatar
			// URL fetched, so the binding screen can be prefilled. If that fetch returns nothing,
			// both stay null.
			data = RequestUrl.loginWX(this, "", MyApplication.wxOpenID, MyApplication.wxTokenID, 0);

			if (data.getState() == 0) {
				String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
						MyApplication.wxTokenID, MyApplication.wxOpenID);

				String jsonStr = NetWork.get(url);

				if (StringUnit.isNullOrEmpty(jsonStr)) {
				} else {
					try {
						JSONObject jsonobj = new JSONObject(jsonStr);
						if (jsonobj.has("nickname"))
							nickname = jsonobj.getString("nickname");

						if (jsonobj.has("headimgurl"))
							headimgurl = jsonobj.getString("headimgurl");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			handler.sendEmptyMessage(data.getState());
		}
	}

	/**
	 * 根据网络状态，是否启动多线程
	 */
	public void loadData(String mess) {
		// With no connection only a toast is shown, no thread starts, and the login flow stops
		// here. A failure creating the dialog is swallowed and the thread still starts.
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			try {
				loading = new LoadingDialog(this);
				loading.setLoadText(mess);
				loading.show();
			} catch (Exception e) {
			}
			// 开启新线程
			Thread thread = new Thread(this);
			thread.start();
		} else {
			Toast.makeText(this, R.string.open_net, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handler处理类
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The first thread is started from onResp without a dialog, so loading may be null.
			if (loading != null)
				loading.dismiss();
			if (currType == logined) {
				// Empty data means the WeChat account has no linked phone, so CUAuthTelMali is
				// opened with t=2 and input=1. Otherwise the server message is shown and the
				// screen closes.
				if (msg.what == 0) {
					// 未绑定信息
					if (StringUnit.isNullOrEmpty(data.getData())) {// 需跳转绑定页面手机账号
						Toast.makeText(WXEntryActivity.this, "获取成功，请录入你的联系方式！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(WXEntryActivity.this, CUAuthTelMali.class);
						//设置标记账号登录需跳转
						intent.putExtra("t", 2);
						//设置标记电话为可输入状态
						intent.putExtra("input", 1);
						intent.putExtra("nickname", nickname);
						intent.putExtra("headimgurl", headimgurl);
						startActivity(intent);
					} else {
						Toast.makeText(WXEntryActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					// The account is saved locally only if it is non-empty and not already stored,
					// so repeat logins add no duplicates.
					if (!StringUnit.isNullOrEmpty(MyApplication.account)) {// 存入账号
						if (!DBOperation.isAccount(WXEntryActivity.this, MyApplication.account)) {
							// 录入账号信息
							DBOperation.saveAccount(WXEntryActivity.this, MyApplication.account, "", 0, 1,
									MyApplication.pwdMD5);
						}
					}

					// 登录信息
					Intent intent = new Intent(WXEntryActivity.this, CUMain.class);
					ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class);
					startActivity(intent);
					WXEntryActivity.this.finish();
				}
			} else if (currType == getOpenID) {
				// A token result moves to the app-login step; anything else reports failure and
				// closes.
				if (msg.what == 1) {
					currType = logined;
					loadData("获取成功正在登录，请稍候..");
				} else {
					Toast.makeText(WXEntryActivity.this, "获取微信信息失败！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	};
}
