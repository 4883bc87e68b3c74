/*
 * Lets a logged-in user start a payment of price through one of two providers, chosen by currType.
 * A tap on a payment row records the provider and calls loadData. run() then posts an "addamount"
 * request, logs in again once if the server reports a session timeout, and hands the resulting
 * state to handler. On the main thread handler passes the server's payload to Pay_alipay or
 * Pay_weixin. The provider's outcome comes back through completeAccess, which sets the result code
 * returned to the caller.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.imp.CallBack;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.Pay_alipay;
import com.galdevex.unit.Pay_weixin;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;

public class CUPaySelectActivity extends BaseActivity implements CallBack {
	private ImageButton backBtn;
	private LinearLayout pay_wxpay;
	private Button sureBtn;
	private TextView titleTxt;
	private Pay_alipay pay_alipay;
	private Pay_weixin pay_weixin;

	private DataInfo data = new DataInfo();
	private static final int alipay = 0;
	private static final int wxpay = 1;

	/**
	 * currType selects both the request parameters built in run() and the branch handleMessage
	 * takes, so it must be set before the request starts.
	 */
	private int currType = alipay;
	private String mode = "paytask";
	private int did = 0;
	/**
	 * Replaced by the "price" extra only in "addprice" mode; in the other mode this default is
	 * what run() sends.
	 */
	private float price = 9999;

	/**
	 * Blocks repeat taps on the pay_alipay row while a request or payment is in progress; cleared
	 * on failure and in completeAccess.
	 */
	private boolean isExec = false;
	/**
	 * Result code returned on every exit: 0 equals Activity.RESULT_CANCELED until completeAccess
	 * sets -1, which is Activity.RESULT_OK.
	 */
	private int isResult = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages posted from run() are handled on that thread. msg.what carries the server state,
	 * and 1 means success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			switch (currType) {
			case alipay:
				if (msg.what == 1) {
					// The server's data payload is handed to the provider helper, which carries on
					// the payment.
					pay_alipay = new Pay_alipay(CUPaySelectActivity.this,
							data.getData());
					pay_alipay.Pay();
				} else {
					isExec = false;
					showText(data.getMessage(), false);
				}
				break;
			case wxpay:
				if (msg.what == 1) {
					pay_weixin = new Pay_weixin(CUPaySelectActivity.this,
							data.getData());
					pay_weixin.Pay();
				} else {
					isExec = false;
					showText(data.getMessage(), false);
				}
				break;
			default:
				if (msg.what == 1) {
					setResult(isResult);
					finish();
				} else {
					isExec = false;
					showText(data.getMessage(), false);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_payselect_layout);
		setView();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);

		// The caller must supply a positive "id", or a positive "price" in "addprice" mode;
		// otherwise the screen closes at once, e.g. price 0 finishes here.
		did = getIntent().getIntExtra("id", did);
		String _mode = getIntent().getStringExtra("mode");
		if (!StringUnit.isNullOrEmpty(_mode)) {
			mode = _mode;
		}
		if (mode.equals("addprice")) {
			price = getIntent().getFloatExtra("price", price);
			if (price <= 0) {
				setResult(isResult);
				finish();
				return;
			}
		} else {

			if (did <= 0) {
				setResult(isResult);
				finish();
				return;
			}
		}
		pay_wxpay = (LinearLayout) findViewById(R.id.pay_wxpay);
		titleTxt.setText(R.string.home_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.pay_alipay:
			if (!isExec) {
				if (MyApplication.LOGINTYPE) {
					isExec = true;
					currType = alipay;
					loadData(R.string.progress_submiting);
				} else {
					CommonUnit.loginAccount(this);
				}
			}
			break;
		case R.id.pay_wxpay:
			if (MyApplication.LOGINTYPE) {
				currType = wxpay;
				loadData(R.string.progress_submiting);
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// Both branches send the same "addamount" action; the second provider also adds payType
		// set to currType, which is 1 there.
		if (currType == alipay) {
			String[] values = new String[] { "money", "" + price };
			data = RequestUrl
					.common(this, "addamount", values);
			// A message containing the timeout text triggers one login with the stored
			// credentials, and only a login state of 1 repeats the request; otherwise data keeps
			// the login response and its state is posted.
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "addamount",
							values);
				}
			}
		} else if (currType == wxpay) {
			String[] values = new String[] { "money", "" + price, "payType",
					"" + currType };
			data = RequestUrl.common(this, "addamount", values);
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "addamount",
							values);
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	@Override
	public void completeAccess(Bundle bundle) {
		// Provider result: type 0 reports the message and keeps the screen open for another try;
		// any other type reports it and closes with RESULT_OK.
		isExec = false;
		if (bundle != null) {
			if (loading != null) {
				loading.dismiss();
			}
			int type = bundle.getInt("type");
			String message = bundle.getString("message");
			if (type == 0) {
				showText(message);
			} else {
				showText(message);
				isResult = -1;
				setResult(isResult);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}
}
