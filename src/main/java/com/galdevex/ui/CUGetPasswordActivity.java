/*
 * Password-recovery screen that checks the phone number, then either requests an SMS code or
 * submits the phone, new password and code. onClick sets type before starting work. run reads type
 * to pick the request, stores the result in data and posts its state to handler. handler handles
 * state 0 by showing the server message. On success it either confirms that the code was sent, or
 * saves the new password, clears stored user info and opens the login screen.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;

/**
 * 描述: 找回密码界面操作
 */
public class CUGetPasswordActivity extends BaseActivity {

	/**
	 * These are not final, but only onClick and the checks in run and handler use them.
	 */
	private static int SENDCODE = 1;// 发送验证码
	private static int REGIST = 2;// 找回密码
	private int type = 0;// 进行操作类型
	/**
	 * Filled by run on the worker thread and read by handler once the state message arrives.
	 */
	private DataInfo data;// 数据返回
	private Button submitBtn;
	private EditText phoneTxt;
	private EditText pwdTxt;
	private EditText codeTxt;
	@SuppressWarnings("unused")
	private int rember = 1;
	private String phone;
	private String pwd;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cugetpassword_layout);
		setView();
	
	}

	/**
	 * 初始化控件
	 */
	private void setView() {
		phoneTxt = (EditText) findViewById(R.id.getpwd_layout_username);
		pwdTxt = (EditText) findViewById(R.id.getpwd_layout_password);
		codeTxt = (EditText) findViewById(R.id.getpwd_layout_code);
		submitBtn = (Button) findViewById(R.id.getpwd_layout_btn);
		// Pre-fills the device phone number when no user is stored or it has no tel.
		if (userInfo == null || StringUnit.isNullOrEmpty(userInfo.getTel())) {
			phoneTxt.setText(StringUnit.getPhone(this));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back://返回
			finish();
			break;
		case R.id.getpwd_layout_btnsms://获取验证码
			type = SENDCODE;
			sendCode();
			break;
		case R.id.getpwd_layout_btn://确认
			type = REGIST;
			getpwd();
			break;
		case R.id.getpwd_layout_to://登录
			Intent _intent = new Intent(this, CULoginActivity.class);
			startActivity(_intent);
			break;
		}
	}


	public void run() {
		if (type == SENDCODE) { // 发送信息
			String[] values = new String[] { "number", phone }; // 数据请求
			data = RequestUrl.common(this, "re_yzm", values);
		} else if (type == REGIST) {// 找回密码
			String[] values = new String[] { "number", phone, "password", pwd,
					"yzm", code };
			data = RequestUrl.common(this, "forget_password", values);
		}
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * 获取验证码按钮事件函数
	 */
	private void sendCode() {
		phone = phoneTxt.getText().toString();
		// The code request checks only the phone. A malformed number stops here before any thread
		// starts.
		if (StringUnit.isEmpty(phoneTxt.getText().toString())) { // 手机号为空
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phoneTxt.getText().toString())) {
			showText(R.string.phone_error);
		} else {
			if (NetWork.haveNetworkConnection(getApplicationContext())) { // 连接上网络
				// The code request runs directly on a new thread, while password submission goes
				// through loadData with a progress message.
				Thread thread = new Thread(this);
				thread.start();
			} else { // 未连接上网络
				showText(R.string.open_net);
			}
		}

	}

	/**
	 * 找回密码按钮事件函数
	 */
	private void getpwd() {
		phone = phoneTxt.getText().toString();
		pwd = pwdTxt.getText().toString();
		code = codeTxt.getText().toString();
		if (StringUnit.isEmpty(phone)) { // 手机号为空
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phone)) {
			showText(R.string.phone_error);
		} else if (StringUnit.isEmpty(pwd)) { // 密码为空
			showText(R.string.password_null);
		} else if (pwd.length() < 6) { // 密码无效
			showText(R.string.password_len);
		} else if (StringUnit.isEmpty(code)) { // 验证码为空
			showText(R.string.code_null);
		} else {
			loadData(R.string.progress_submiting);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (type == REGIST) {// 找回密码
				// Only the submit path turns the button back on and dismisses the loading dialog.
				// The code-request path just shows a message.
				submitBtn.setEnabled(true);
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					// On success the stored password for this phone is updated and the saved user
					// info is deleted before the login screen opens.
					ManagerActivity.getAppManager().finishActivity();
					Intent intent = new Intent(CUGetPasswordActivity.this,
							CULoginActivity.class);
					DBOperation.updateAccountPwd(CUGetPasswordActivity.this,
							phone, pwd);// 更新数据库
					DBOperation.deleteUserInfo(CUGetPasswordActivity.this);
					startActivity(intent);
				}
			} else {
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					showText(R.string.send_code_success);
				}
			}
		}
	};

	
}
