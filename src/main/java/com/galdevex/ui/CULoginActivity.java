/*
 * Runs the account-and-password login screen: it fills the fields from the stored account, checks
 * the input, runs the network login on a worker thread and passes the result back to the UI thread
 * through a Handler. The currType field decides which branch both run() and the handler take.
 * onClick sets it to login, and completeAccess moves it to qqlogined when the external flow
 * reports step 1. On success the account row is saved or updated through DBOperation, MsgService
 * may be started, and the screen hands over to CUMain. On failure the server message is shown.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevex.bean.AccountMsg;
import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.CallBack;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.service.MsgService;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.LoginWX;
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.unit.queryTime;
import com.galdevex.widget.LoadingDialog;
import com.galdevex.widget.MyDialogConfirm;

public class CULoginActivity extends BaseActivity implements CallBack {

	private EditText accountTxt; // 用户名
	private EditText pwdTxt; // 密码
	private Button logBtn;
	private TextView findPwdTxt; // 找回密码文本
	private TextView login_wx; // 微信登录文本
	private String account; // 用户名
	private String password; // 密码
	/**
	 * run() replaces this on the worker thread before it posts to the handler, so the failure
	 * branch reads the message and data of the latest request.
	 */
	private DataInfo data = new DataInfo();
	private ImageView qqImg; // QQ登录
	private ImageView wxImg; // 微信登录

	private LinearLayout registLayout; // 注册
	private LoginWX loginWX;

	/**
	 * Starts as login (0) and selects the branch in both run() and the handler; onClick and
	 * completeAccess are the only places that change it.
	 */
	private int currType = login;// 当前操作类型
	private static final int login = 0;
	private static final int qqlogining = 1;
	private static final int qqlogined = 2;
	private static final int qqRegist = 3;
	/**
	 * Defaults to 1 unless a stored account supplies another value; it is passed to both login
	 * requests and to saveAccount.
	 */
	private int flag = 1;
	private int rember = 1;// 是否记住密码（1:记住；0:不记住；）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ManagerActivity.getAppManager().finishActivity();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.culogin_layout);
		// Created before setView so the wx click cases in onClick find it ready.
		loginWX = new LoginWX(this);
		setView();
	}

	// 控件初始化
	private void setView() {
		accountTxt = (EditText) findViewById(R.id.login_layout_username);
		pwdTxt = (EditText) findViewById(R.id.login_layout_password);
		logBtn = (Button) findViewById(R.id.login_layout_login_btn);
		findPwdTxt = (TextView) findViewById(R.id.login_layout_find_password);
		qqImg = (ImageView) findViewById(R.id.login_layout_qq);
		wxImg = (ImageView) findViewById(R.id.login_layout_wx);
		findPwdTxt.setOnClickListener(this);

		registLayout = (LinearLayout) findViewById(R.id.login_layout_regist_layout);
		registLayout.setOnClickListener(this);
		login_wx = (TextView) findViewById(R.id.login_wx);
		login_wx.setOnClickListener(this);

		// A stored account overrides the defaults flag = 1 and rember = 1; with none stored,
		// account and password stay null.
		AccountMsg accountMsg = DBOperation.getAccount(this);
		if (accountMsg != null) {
			account = accountMsg.getAccount();
			password = accountMsg.getPwd();
			flag = accountMsg.getFlag();
			rember = accountMsg.getRemeber();
		}
		// The saved password is restored only when rember is 1; otherwise only the account name is
		// filled in.
		if (rember == 1) {
			accountTxt.setText(account);
			pwdTxt.setText(password);
		} else {
			accountTxt.setText(account);
		}
		// Any edit to the account name clears the password field. The watcher is added after the
		// prefill above, so filling the fields does not wipe the restored password.
		accountTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pwdTxt.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// With no connection, a confirm dialog offers the wireless settings screen; cancelling
		// does nothing and the screen stays usable.
		if (!NetWork.haveNetworkConnection(getApplicationContext())) {
			new MyDialogConfirm(this, getString(R.string.prompt),
					getString(R.string.open_net), new OnMyMultiClickListener() {
						@Override
						public void onMySureClick(Bundle bundle) {
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}

						@Override
						public void onMyCancelClick() {

						}
					}).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Both wx ids lead to init_WX followed by LoginWX; the qq image only sets qqlogining and
		// calls loadData with a waiting text.
		switch (v.getId()) {
		case R.id.login_layout_login_btn: // 登录
			currType = login;
			loginCheck();
			break;
		case R.id.login_wx:
		case R.id.login_layout_wx:
			loginWX.init_WX();
			loginWX.LoginWX();
			break;
		case R.id.login_layout_find_password: // 找回密码
			Intent intent = new Intent(this, CUGetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_layout_qq:// QQ登录
			currType = qqlogining;
			loadData("正在获取权限信息，请稍候。..");
			break;
		case R.id.login_layout_regist_layout:
			Intent registIntent = new Intent(this, CURegistActivity.class);
			startActivity(registIntent);
			break;
		}
	}

	/**
	 * Receives data.getState() as msg.what and does all UI work on the main thread. In login mode,
	 * state 1 saves the account and opens CUMain; any other state shows the server message, and if
	 * data equals "otherApp" a web page is opened.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == login) {
				if (msg.what == 1) {
					logBtn.setEnabled(true);
					// A known account is updated without the flag argument; a new one is saved
					// together with flag.
					if (DBOperation.isAccount(CULoginActivity.this, account)) {
						DBOperation.updateAccount(CULoginActivity.this,
								account, password, rember,
								MyApplication.pwdMD5);
					} else {
						DBOperation.saveAccount(CULoginActivity.this, account,
								password, flag, rember, MyApplication.pwdMD5);
					}
					Intent intent = new Intent(CULoginActivity.this,
							CUMain.class);
					ManagerActivity.getAppManager().finishActivity();
					startActivity(intent);
					finish();
				} else {
					showText(data.getMessage());
					// Any exception while opening the page is swallowed, so the screen simply
					// stays after showing the message.
					try {
						if (data.getData() != null
								&& data.getData().equals("otherApp")) {
							Uri uri = Uri
									.parse("http://www.appsite.example/appall.html");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					} catch (Exception e) {

					}
				}
			} else if (currType == qqlogined) {
				// In the qq flow, state 0 asks for contact details by opening CUAuthTelMali with t
				// = 2 and keeps this screen. Any other state counts as logged in and stores
				// MyApplication.account with an empty password and rember 1.
				if (msg.what == 0) {
					showText("获取成功，请录入你的联系方式！");
					Intent intent = new Intent(CULoginActivity.this,
							CUAuthTelMali.class);
					intent.putExtra("t", 2);
					startActivity(intent);
				} else {
					logBtn.setEnabled(true);
					if (DBOperation.isAccount(CULoginActivity.this,
							MyApplication.account)) {
						DBOperation.updateAccount(CULoginActivity.this,
								MyApplication.account, "", 1,
								MyApplication.pwdMD5);
					} else {
						DBOperation.saveAccount(CULoginActivity.this,
								MyApplication.account, "", 0, 1,
								MyApplication.pwdMD5);
					}
					Intent intent = new Intent(CULoginActivity.this,
							CUMain.class);
					ManagerActivity.getAppManager().finishActivity();
					startActivity(intent);
					finish();
				}
			}

		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data) {

	}

	@Override
	public void run() {
		if (currType == login) {
			if (MyApplication.outLog) {
				System.out.println("ALogin-Run-Handler--->getId:"
						+ Thread.currentThread().getId());
			}
			data = RequestUrl.login(this, account, password, flag);
			queryTime.stepEventTime("登录数据已返回");
			if (data.getState() == 1) {
				if (MyApplication.outLog) {
					LogFile.LogServer(this, "StartActivity: 手动登录成功时启动服务！");
				}
				MyApplication.serverRuning = true;
				if (MyApplication.OpenServices) {
					Intent intentService = new Intent(this, MsgService.class);
					startService(intentService);
					queryTime.stepEventTime("启动服务已开始");
				}
			}
			handler.sendEmptyMessage(data.getState());
		} else if (currType == qqlogining) {

		} else if (currType == qqlogined) {
			// Uses the account field as setView or loginCheck last set it, together with the ids
			// held in MyApplication.
			data = RequestUrl.loginQQ(this, account, MyApplication.qqOpenID,
					MyApplication.qqTokenID, flag);
			handler.sendEmptyMessage(data.getState());
		} else if (currType == qqRegist) {

		}
	}

	// 登录验证
	private void loginCheck() {
		// The account is checked before the password, so only one prompt appears; the worker
		// thread starts only when both are non-empty.
		account = accountTxt.getText().toString();
		password = pwdTxt.getText().toString();
		if (StringUnit.isEmpty(account)) {
			showText(R.string.account_null);
		} else if (StringUnit.isEmpty(password)) {
			showText(R.string.password_null);
		} else {
			if (NetWork.haveNetworkConnection(getApplicationContext())) {
				loading = new LoadingDialog(this);
				loading.show();
				loading.setLoadText(R.string.progress_landing);
				if (MyApplication.outLog) {
					System.out.println("ALogin-Main--->getId:"
							+ Thread.currentThread().getId());
				}
				// Passing this makes the thread execute run(); the handler dismisses the loading
				// dialog when the result arrives.
				Thread thread = new Thread(this);
				thread.start();
			} else {
				// Without a network connection no request is sent, and CUMain is opened directly.
				Intent intent = new Intent(CULoginActivity.this, CUMain.class);
				startActivity(intent);
				finish();
			}
		}
	}

	// 按返回键时，若为登录类型则结束所有Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, when LOGINTYPE is set, all tracked activities are finished; the default key
		// handling still runs afterwards.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (MyApplication.LOGINTYPE) {
				ManagerActivity.getAppManager().finishAllActivity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void completeAccess(Bundle bundle) {
		// For qqlogin, step 0 only dismisses the dialog, and step 1 switches to qqlogined before
		// calling loadData. For wxlogin, the dialog is dismissed and step 0 shows the msg text
		// from the bundle.
		if (bundle != null) {
			String type = bundle.getString("type");
			int step = bundle.getInt("step");
			if (type.equals("qqlogin")) {
				if (step == 0) {// 登录失败
					if (loading != null) {
						loading.dismiss();
					}
				} else if (step == 1) {// 登录成功。。。初始化成功
					if (loading != null) {
						loading.dismiss();
					}
					currType = qqlogined;
					loadData("获取成功正在登录，请稍候。..");
				}
			} else if (type.equals("wxlogin")) {
				if (loading != null) {
					loading.dismiss();
				}
				if (step == 0) {
					String msg = bundle.getString("msg");
					showText(msg);
				}
			}
		}
	}
}
