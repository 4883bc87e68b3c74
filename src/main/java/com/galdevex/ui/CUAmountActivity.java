/*
 * Account screen that shows the available balance and a bank-card summary passed in by the caller,
 * with links to the withdrawal, top-up, record and card screens. When a top-up returns RESULT_OK,
 * loadData runs run() in the background, and run logs in again through RequestUrl.login to refresh
 * the account. The handler then reloads the stored user data and rebuilds the view on success, or
 * shows the server message as a toast. isResult carries RESULT_OK back to this screen's caller
 * through setResult on the back button or back key.
 */
package com.galdevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.PayAccountInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class CUAmountActivity extends BaseActivity {
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private TextView order_price; // 余额
	private TextView bank_count; // 银行卡数量
	private DataInfo data = new DataInfo();
	private final static int getInfo = 0;
	/**
	 * Only getInfo is ever assigned, and both run and the handler branch on it.
	 */
	private int currType = getInfo; // 执行目标

	private int bankCount = 0; // 银行卡数量
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_layout);
		setView();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// bankCount arrives as a String extra; a non-numeric or missing value leaves the count at
		// 0.
		String countString = getIntent().getStringExtra("bankCount");
		if(StringUnit.isNumeric(countString)){
			bankCount = Integer.parseInt(countString);
		}
		
		titleTxt.setText("我的账户");
		order_price = (TextView) findViewById(R.id.order_price);
		bank_count = (TextView) findViewById(R.id.bank_count);
		float amount = userAmount.getUserAmount();
		// Example: a balance of 100 with hasEarnest 1 and an earnest of 30 shows 70; an earnest of
		// 120 gives -20, which is clamped to 0.
		if (userAmount.getHasEarnest() == 1
				&& userAmount.getEarnestMoney() > 0) { // 有担保扣款
			amount = amount - userAmount.getEarnestMoney();
			if (userAmount.getEarnestMoney() > 0) {
			}
		}
		if(amount < 0)amount = 0;
		order_price.setText(ConvertUnit.toString(amount) + "");
		String info = getIntent().getStringExtra("info");
		// The card line is filled only when the count is positive and the info JSON is present; if
		// parsing fails, defaultPayAccount keeps its previous value.
		if (bankCount > 0 && !StringUnit.isNullOrEmpty(info)) {			
			bank_count.setText(bankCount + "张");
			try {
				PayAccountInfo payAccountInfo = new PayAccountInfo();
				JSONObject jsonobj = new JSONObject(info);
				JsonData.convertJsonToModel(payAccountInfo, jsonobj);
				defaultPayAccount = payAccountInfo;
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (defaultPayAccount != null && !StringUnit.isNullOrEmpty(defaultPayAccount.getBankName()))
				bank_count.setText(bankCount + "张  " + defaultPayAccount.getBankName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			// setResult must come before finish so the caller receives isResult.
			setResult(isResult);
			finish();
			break;
		case R.id.price_get_layout: // 提现
			Intent intent = new Intent(this, CUMessageInteractive.class);
			startActivity(intent);
			break;
		case R.id.price_add_layout: // 充值
			Intent addPriceIntent = new Intent(this, CUAmountBankAddPrice.class);
			// The request code S_ADDMONEY lets onActivityResult tell the top-up result apart.
			startActivityForResult(addPriceIntent, S_ADDMONEY);
			break;
		case R.id.price_record_layout: // 充值记录
			Intent recordIntent = new Intent(this, CUAmountLogList.class);
			startActivity(recordIntent);
			break;
		case R.id.price_getlog_layout: // 提现记录
			Intent getLogIntent = new Intent(this, CUAmountGetList.class);
			startActivity(getLogIntent);
			break;
		case R.id.price_card_layout: // 银行数
			Intent cardIntent = new Intent(this, CUAmountBankList.class);
			startActivity(cardIntent);
			break;
		case R.id.price_addcard_layout: // 添加银行卡
			Intent addCardIntent = new Intent(this, PayAccountView.class);
			startActivity(addCardIntent);
			break;
		}
	}

	private PayAccountInfo defaultPayAccount; // 默认支付账户信息

	@Override
	public void run() {
		if (currType == getInfo) {
			// This runs on the loadData thread. The returned state is posted to the handler as
			// msg.what, and only 1 counts as success there.
			data = RequestUrl.login(this, userInfo.getUserAccount(),
					userInfo.getPwd(), 1);// 重新登录以刷新账户信息
		}
		handler.sendEmptyMessage(data.getState());
	}

	private int isResult = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed on the main thread whether the refresh succeeded or not.
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == getInfo) {
				if (msg.what == 1) {
					// Success reloads every stored record before setView rebuilds the balance and
					// card text from the new values.
					userInfo = DBOperation.getUserInfo(CUAmountActivity.this);
					userLocation = DBOperation
							.getUserLocation(CUAmountActivity.this);
					userAmount = DBOperation
							.getUserAmount(CUAmountActivity.this);
					setView();
				} else {
					showText(data.getMessage(), false);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}

	private final static int S_ADDMONEY = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled top-ups are ignored, so isResult stays 0.
		if (requestCode == S_ADDMONEY) {
			if (resultCode == Activity.RESULT_OK) {
				isResult = Activity.RESULT_OK;
				loadData(R.string.progress_refresh);
			}
		}
	}
}
