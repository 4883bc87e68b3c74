/*
 * Runs the launch screen: on first launch (stored "logincount" is 0) it hands off to CUFirstAdv,
 * and otherwise it fades the layout in under a loading dialog. When the animation starts, an
 * update check runs if a network is present, and then redirectTo sends the user to manual login,
 * straight into CUMain while offline, or into a background auto-login through run(). handler
 * routes the login result to CUMain or to the login screen, and isJump keeps redirectTo from
 * running twice.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.galdevex.bean.AccountMsg;
import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.VersionListener;
import com.galdevex.service.MsgService;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.UpdateManager;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.unit.queryTime;
import com.galdevex.widget.StartLoadingDialog;

import java.io.OutputStream;

public class StartActivity extends BaseActivity {
	private View view;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private StartLoadingDialog dialog;
	private String account;
	private String password;
	private int flag;
	/**
	 * Set by run() and read in handler's failure branch for the server message shown to the user.
	 */
	private DataInfo data;
	private OutputStream os;
	
	private int autoLoginBackType = -1;	//自动登录结果 (-1：未知; 1：成功; 0：失败)
	private String autoLoginBackStr = "";	//服务器返回信息
	private boolean animaOverDataIsBack = false; 	//动画是否结束，服务器数据是否返回
	private boolean isJump = false;		//是否跳出了
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.outLog) {
			System.out.println("StartActivity: serverRuning = true ");
		}
		// Marked as running at launch; run() sets it again after a successful auto-login.
		MyApplication.serverRuning = true;
		queryTime.restart();
		//记录app启动
		queryTime.stepEventTime("启动");
		preferences = getSharedPreferences("logincount", MODE_PRIVATE);
		// A stored count of 0, including when the preference is absent, sends the user to
		// CUFirstAdv, and this activity finishes.
		int count = preferences.getInt("logincount", 0);
		if ( count == 0 ) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CUFirstAdv.class);
			startActivity(intent);
			finish();
		} else {
			//记录App从首页进入
			queryTime.stepEventTime("进入");
			view = View.inflate(this, R.layout.start_layout, null);
			setContentView(view);
			queryTime.stepEventTime("启动动画代码开始");
			setAnim();
		}
	}

	@Override
	public void onClick(View v) {}

	@Override
	public void run() {
		// Runs on the worker thread that redirectTo starts; account, password and flag are filled
		// there before the thread begins.
		data = RequestUrl.login(this, account, password,flag);
		queryTime.stepEventTime("登录数据已返回  run");
		// Only a login state of 1 starts MsgService, and only when OpenServices is on.
		if (data.getState() == 1) {
			if (MyApplication.outLog) {
				LogFile.LogServer(this, "StartActivity: 自动登录成功时启动服务！");
			}
			MyApplication.serverRuning = true;
			if (MyApplication.OpenServices) {
				Intent intentService = new Intent(StartActivity.this,MsgService.class);
				startService(intentService);
				queryTime.stepEventTime("启动服务已开始");
			}
		}
		// The login state becomes msg.what, so handler goes to CUMain for 1 and to the login
		// screen for any other value.
		handler.sendEmptyMessage(data.getState());
	}

	private void setAnim() {
		dialog = new StartLoadingDialog(StartActivity.this);
		dialog.show();
		// Fades from 10% to full opacity over 4000 ms; the redirect is triggered from
		// onAnimationStart, not from the end of the fade.
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		fadeIn.setDuration(4000);
		view.startAnimation(fadeIn);

		queryTime.stepEventTime("启动动画代码结束");
		
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				queryTime.stepEventTime("--------动画开始");
				
				if ( NetWork.haveNetworkConnection(getApplicationContext() )){
					queryTime.stepEventTime("有网络，检查App更新");
					// 检查APP更新
					UpdateManager.getUpdateManager().checkAppUpdate(StartActivity.this, tv, toast, false, new VersionListener() {
						
						@Override
						public void notUpdate() {
							queryTime.stepEventTime("检查App更新-结束");
							// isJump is set at the top of redirectTo, so a late notUpdate callback
							// cannot redirect a second time.
							if (!isJump) {
								redirectTo();
							}
						}
					});
				} else {
					//无网络
					if (!isJump) {
						redirectTo();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				queryTime.stepEventTime("-------动画取消");
				// Ends the launch screen if the animation repeats.
				StartActivity.this.finish();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				queryTime.stepEventTime("-------动画结束");
			}
		});
	}
	
	private void redirectTo(){
		isJump = true;
		// 如果已经登录或者跳过登录，则直接进入界面，如果没有登录则进入登录界面
		queryTime.stepEventTime("读取账户");
		// With no stored account, flag stays at its default 0, so the check below falls through to
		// manual login.
		AccountMsg accountMsg = DBOperation.getAccount(this);
		if (accountMsg != null) {
			account = accountMsg.getAccount();
			password = accountMsg.getPwd();
			flag = accountMsg.getFlag();
		}
		
		// Auto-login needs flag 1 and both a non-empty account and password; otherwise the user
		// goes to the login screen.
		if(flag == 1 && !StringUnit.isEmpty(account) && !StringUnit.isEmpty(password)){
			// 登录验证
			if (NetWork.haveNetworkConnection(getApplicationContext())) {
				queryTime.stepEventTime("自动登录开始");
				Thread thread = new Thread(StartActivity.this);
				thread.start();
			} else {
				// Offline with saved credentials: the user is treated as logged in and sent
				// straight to CUMain without checking with the server.
				dialog.dismiss();
				showText(R.string.open_net);
				MyApplication.LOGINTYPE = true;
				Intent intent = new Intent(this, CUMain.class);
				startActivity(intent);
				finish();
			}
		}else{
			queryTime.stepEventTime("转向手动登录");
			dialog.dismiss();
			Intent intent = new Intent(this, CULoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			queryTime.stepEventTime("转入 handleMessage 处理");
			switch (msg.what) {
			case 1:
				autoLoginBackType = 1;
				queryTime.stepEventTime("new ToCUMain主页");
				Intent intent = new Intent(StartActivity.this, CUMain.class);
				queryTime.stepEventTime("登录成功转到主页面");
				startActivity(intent);
				finish();
				break;

			default:
				autoLoginBackType = 0;
				// Keeps the server's failure message and shows it before sending the user to
				// manual login.
				autoLoginBackStr = data.getMessage();
				showText(data.getMessage());
				Intent toLogIn = new Intent(StartActivity.this,
						CULoginActivity.class);
				queryTime.stepEventTime("登录失败转到手动页面");
				startActivity(toLogIn);
				finish();
				break;
			}
			// The dialog is dismissed after the redirect, and any exception from dismiss is
			// ignored.
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception ex) {
			}
		};
	};
}
