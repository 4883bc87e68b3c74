/*
 * Handles a WeChat or QQ user entering a phone number. It fills the number from the stored profile
 * or the device, sends an SMS code, then registers the number and, when asked, logs in. Clicks set
 * type on the main thread, and run() does the request matching type off the main thread. run()
 * posts the state, and the handler reads the shared type and data fields to update the screen or
 * leave it.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;

/**
 * 第三方(微信/QQ)登录后录入联系方式：手机号 + 短信验证码。
 * extras: t (2 = 录入后登录并进入主页), input (1 = 手机号可输入), nickname, headimgurl。
 * 手机号以 registration 注册，密码为第三方账号使用的 MyApplication.qqautopwd，并带上第三方标识。
 */
public class CUAuthTelMali extends BaseActivity {
	private static final int SENDCODE = 1;
	private static final int BIND = 2;

	private TextView title;
	private Button sendBtn;
	private ImageView headImg;
	private TextView nickTxt;
	private EditText telEdt;
	private EditText codeEdt;
	private Button getcodeBtn;

	private int t = 0;
	private int input = 0;
	private String nickname;
	private String headimgurl;

	private String tel;
	private String code;
	/**
	 * Set before each request and read by both run() and the handler: it picks the request and
	 * decides how its result is shown.
	 */
	private int type = 0;
	private int isResult = 0;
	/**
	 * Replaced by each server response; the handler shows its message.
	 */
	private DataInfo data = new DataInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_auth_tel_layout);
		setView();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		headImg = (ImageView) findViewById(R.id.auth_head);
		nickTxt = (TextView) findViewById(R.id.auth_nickname);
		telEdt = (EditText) findViewById(R.id.auth_tel);
		codeEdt = (EditText) findViewById(R.id.auth_code);
		getcodeBtn = (Button) findViewById(R.id.auth_sendcode);

		title.setText("录入联系方式");
		sendBtn.setVisibility(View.GONE);

		t = getIntent().getIntExtra("t", 0);
		input = getIntent().getIntExtra("input", 0);
		nickname = getIntent().getStringExtra("nickname");
		headimgurl = getIntent().getStringExtra("headimgurl");

		// A null nickname becomes "" because it is shown and also sent as both Tname and nname.
		if (StringUnit.isNullOrEmpty(nickname)) {
			nickname = "";
		}
		nickTxt.setText(nickname);
		if (!StringUnit.isNullOrEmpty(headimgurl)) {
			BitmapManager bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.headimg));
			bmpManager.loadCorPic(this, headimgurl, headImg);
		}

		// 手机号：资料中的号码，没有则取本机号码；input 为 1 (或取不到号码) 时可输入
		if (userInfo != null && !StringUnit.isNullOrEmpty(userInfo.getTel())) {
			tel = userInfo.getTel();
		} else {
			tel = StringUnit.getPhone(this);
		}
		telEdt.setText(tel);
		// Example: input 0 with a number found locks the field; input 0 with no number leaves it
		// editable.
		if (input != 1 && !StringUnit.isEmpty(tel)) {
			telEdt.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.auth_sendcode:
			// Read again from the field, because the user may have edited it.
			tel = telEdt.getText().toString();
			if (StringUnit.isEmpty(tel)) {
				showText(R.string.phone_number_null);
			} else if (!StringUnit.isMobileNO(tel)) {
				showText(R.string.phone_error);
			} else if (NetWork.haveNetworkConnection(getApplicationContext())) {
				type = SENDCODE;
				// Stays disabled until the handler runs, so the code cannot be requested again
				// before the reply arrives.
				getcodeBtn.setEnabled(false);
				Thread thread = new Thread(this);
				thread.start();
			} else {
				showText(R.string.open_net);
			}
			break;
		case R.id.auth_submit:
			tel = telEdt.getText().toString();
			code = codeEdt.getText().toString();
			if (StringUnit.isEmpty(tel)) {
				showText(R.string.phone_number_null);
			} else if (!StringUnit.isMobileNO(tel)) {
				showText(R.string.phone_error);
			} else if (StringUnit.isEmpty(code)) {
				showText(R.string.code_null);
			} else {
				type = BIND;
				loadData(R.string.progress_submiting);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		if (type == SENDCODE) {
			String[] values = new String[] { "tel", tel };
			data = RequestUrl.common(this, "sendregistersms", values);
		} else if (type == BIND) {
			// The password is the fixed third-party one, not anything the user typed, and the
			// WeChat and QQ ids come from MyApplication; recomID is sent empty.
			String[] values = new String[] { "userName", tel, "userPwd", MyApplication.qqautopwd,
					"Code", code, "Tname", nickname, "nname", nickname, "recomID", "",
					"app_wx_openid", MyApplication.wxOpenID, "app_wx_unionid", MyApplication.wxUnionid,
					"app_qq_openid", MyApplication.qqOpenID, "headimgurl", headimgurl };
			data = RequestUrl.common(this, "registration", values);
			// t = 2：录入成功后用该手机号登录
			if (data.getState() == 1 && t == 2) {
				// The login response replaces the registration response, so the handler sees the
				// login state. A failed login with state 0 shows its message even though
				// registration succeeded.
				data = RequestUrl.login(this, tel, MyApplication.qqautopwd, 1);
			}
		}
		// The state travels as msg.what; for registration the handler treats 0 as failure and any
		// other value as success.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only the submit path shows a loading dialog, so it is dismissed only if present.
			if (loading != null) {
				loading.dismiss();
			}
			if (type == SENDCODE) {
				// The button comes back whatever the outcome, and the server message is shown for
				// success and failure alike.
				getcodeBtn.setEnabled(true);
				showText(data.getMessage());
			} else if (type == BIND) {
				if (msg.what == 0) {
					showText(data.getMessage());
				} else if (t == 2) {
					// 与微信登录成功时一样保存账号并进入主页
					if (!DBOperation.isAccount(CUAuthTelMali.this, tel)) {
						// Saved with an empty password, flag 0, remember 1 and
						// MyApplication.pwdMD5, and only when that number is not stored yet.
						DBOperation.saveAccount(CUAuthTelMali.this, tel, "", 0, 1, MyApplication.pwdMD5);
					}
					// With t 2 the flow ends at CUMain instead of returning to the caller.
					Intent intent = new Intent(CUAuthTelMali.this, CUMain.class);
					ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class);
					startActivity(intent);
					finish();
				} else {
					showText(data.getMessage());
					// Without t 2, RESULT_OK goes back to the caller.
					isResult = RESULT_OK;
					setResult(isResult);
					finish();
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}
}
