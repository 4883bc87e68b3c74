/*
 * Registers a new account from a phone number, password and SMS verification code, then logs in
 * with the same credentials and opens the main screen. The type field selects which request run()
 * makes. The code button sets SENDCODE and starts a thread directly, while the submit button sets
 * REGIST and goes through loadData. handler reacts to each result, and a successful registration
 * switches type to Login and runs again. A Timer-driven countdown disables the code button for
 * about 60 seconds after a code is sent, passing text through codedata and handlerCode.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;

import java.util.Timer;
import java.util.TimerTask;

public class CURegistActivity extends BaseActivity {
	private static final int SENDCODE = 1;
	private static final int REGIST = 2;
	private static final int Login = 3;

	private void setView() {
		phoneTxt = (EditText) findViewById(R.id.regist_layout_username);
		pwdTxt = (EditText) findViewById(R.id.regist_layout_password);
		codeTxt = (EditText) findViewById(R.id.regist_layout_code);
		submitBtn = (Button) findViewById(R.id.login_layout_login_btn);
		getcodeBtn = (Button) findViewById(R.id.regist_layout_btnsms);
		listener = new CodeOnClickListener();
		getcodeBtn.setOnClickListener(listener);
		acceptxy = (ImageView) findViewById(R.id.regist_layout_xy_img);
		regist_layout_usertname = (EditText) findViewById(R.id.regist_layout_usertname);
		regist_layout_recomID = (EditText) findViewById(R.id.regist_layout_recomID);
		regsit_protocol = (TextView) findViewById(R.id.regist_layout_xy);
		// Underlines the agreement text, which opens ProtocolActivity when tapped.
		regsit_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		regsit_protocol.setOnClickListener(this);

		// Pre-fills the phone field with the device number only when no stored profile phone
		// exists.
		if (userInfo == null || StringUnit.isNullOrEmpty(userInfo.getTel())) {
			phoneTxt.setText(StringUnit.getPhone(this));
		}
	}

	private Button sureBtn;
	private TextView titleTxt;
	private EditText phoneTxt;
	private EditText pwdTxt;
	private EditText codeTxt;
	private Button submitBtn;
	private Button getcodeBtn;
	private CodeOnClickListener listener;
	private ImageView acceptxy;
	private TextView regsit_protocol; 
	private EditText regist_layout_usertname;
	private EditText regist_layout_recomID;
	// 当前操作类型
	private int type = 0;
	private int rember = 1; // 是同意注册协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curegist_layout);
		setView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.login_layout_login_btn:
			type = REGIST;
			regist();
			break;
		// Toggles the agreement flag and its check image; regist() refuses to continue while
		// rember is 0.
		case R.id.regist_layout_xy_img:
			if (rember == 1) {
				acceptxy.setImageResource(R.drawable.check_normal);
				rember = 0;
			} else {
				acceptxy.setImageResource(R.drawable.check_select);
				rember = 1;
			}
			break;
		case R.id.regist_layout_xy:
			Intent intent=new Intent(this,ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.login_layout_to:
			Intent _intent = new Intent(this, CULoginActivity.class);
			startActivity(_intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the code button from the countdown: what 0 removes the click listener so no code can
	 * be re-sent, what 1 restores it, and the text is taken from codedata.
	 */
	private Handler handlerCode = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				getcodeBtn.setOnClickListener(null);
			} else { 
				getcodeBtn.setOnClickListener(listener);
			}
			if (codedata != null) {
				getcodeBtn.setText(codedata.getData());
			}
		};
	};

	@Override
	public void run() {
		if (type == SENDCODE) {
			String[] values = new String[] { "tel",
					phoneTxt.getText().toString() };
			data = RequestUrl.common(this, "sendregistersms", values);
		} else if (type == REGIST) {
			// The entered name is sent as both Tname and nname.
			String[] values = new String[] { "userName", phone, "userPwd", pwd,
					"Code", code, "Tname", tname, "nname", tname,
					"recomID", recomID };
			data = RequestUrl
					.common(this, "registration", values);
		} else if (type == Login) {
			// Logs in with the phone and password that were just registered.
			data = RequestUrl.login(this, phone, pwd, 1);
		}
		handler.sendEmptyMessage(data.getState());
	}

	// 发送验证码
	private void sendCode() {
		if (StringUnit.isEmpty(phoneTxt.getText().toString())) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phoneTxt.getText().toString())) {
			showText(R.string.phone_error);
		} else if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}

	private String phone;
	private String pwd;
	private String code;
	private String tname;
	private String recomID;

	// 用户注册
	private void regist() {
		phone = phoneTxt.getText().toString();
		pwd = pwdTxt.getText().toString();
		code = codeTxt.getText().toString();
		tname = regist_layout_usertname.getText().toString();
		recomID = regist_layout_recomID.getText().toString();
		// Checks run in order and only the first failure is shown: agreement, phone present and
		// valid, password present and at least 6 characters, then a non-empty code; e.g. a
		// 5-character password stops here with no request.
		if (rember != 1) {
			showText("必须同意注册协议才能继续！");
		} else if (StringUnit.isEmpty(phone)) {
			showText(R.string.phone_number_null);
		} else if (!StringUnit.isMobileNO(phone)) {
			showText(R.string.phone_error);
		} else if (StringUnit.isEmpty(pwd)) {
			showText(R.string.password_null);
		} else if (pwd.length() < 6) {
			showText(R.string.password_len);
		} else if (StringUnit.isEmpty(code)) {
			showText(R.string.code_null);
		} else {
			loadData(R.string.progress_submiting);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// One handler serves all three requests, so type decides how the posted state is read.
			if (type == SENDCODE) {
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					startCount();
					showText(data.getMessage());
				}
			} else if (type == REGIST) {
				submitBtn.setEnabled(true);
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					showText("注册已成功！感谢您的注册！");
					// Stops the countdown once registration succeeds.
					if (timerTask != null) {
						timerTask.cancel();
					}
					// Skips saving when DBOperation.isAccount already reports this phone.
					if (!DBOperation.isAccount(CURegistActivity.this, phone)) {
						DBOperation.saveAccount(CURegistActivity.this, phone,
								pwd, 1, 1, MyApplication.pwdMD5);
					}
					type = Login;
					// Second pass through loadData and run(), this time logging in.
					loadData(0);
				}
			} else if (type == Login) {
				// The main screen opens whatever state the login returned.
				Intent intent = new Intent(CURegistActivity.this, CUMain.class);
				startActivity(intent);
				finish();
			} else {
				showText("错误的操作！");
			}
		}
	};

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left in the code countdown; reset to 60 when it ends, so a later send starts from 60
	 * again.
	 */
	int count = 60;

	public void startCount() {
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				if (count > 0) {
					String str = "等待 " + count + " 秒";
					int color = getResources().getColor(R.color.ccc);
					// The color is stored in codedata's state, but handlerCode reads only the
					// text.
					codedata.setState(color);
					codedata.setData(str);
					handlerCode.sendEmptyMessage(0);
					count--;

				} else {
					String str = "重新获取";
					int color = getResources().getColor(R.color.green);
					codedata.setState(color);
					codedata.setData(str);
					handlerCode.sendEmptyMessage(1);
					count = 60;
					timerTask.cancel();
				}

			}
		};
		// Ticks every 1000 ms starting at once: the first tick shows 60, the 60th shows 1, and the
		// 61st, about 60 seconds in, restores the button and cancels the task.
		timer.schedule(timerTask, 0, 1000);
	}

	private DataInfo data;
	private DataInfo codedata = new DataInfo();

	private class CodeOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			type = SENDCODE;
			sendCode();
		}
	}

}
