/*
 * Lets the user pay a deposit from the account balance: it shows the deposit already held and the
 * balance left after it, checks the entered sum, and sends it to the server. On submit, onClick
 * validates the input and calls loadData. run() sends the addensure request and posts its state to
 * handler, which shows the server message and, on success, finishes with RESULT_OK. Both back
 * paths return isResult, which stays 0 until a submit succeeds.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;

public class CUAmountEnsureActivity extends BaseActivity {

	private Button sendBtn;
	private TextView title;
	private EditText input_price;
	private TextView input_old_ensure;

	private TextView input_amount;
	private String[] classList;

	private DataInfo dataInfo;
	private static final int SaveInfo = 1;
	private int currType = SaveInfo;

	private String price;
	/**
	 * Spendable balance, set in setView and used as the upper limit on submit.
	 */
	private float amount = 0;

	private int isResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cu_amount_ensure_layout);

		setView();

	}

	/**
	 * 设置view
	 */
	private void setView() {

		this.title =  (TextView) findViewById(R.id.top_layout_title);
		this.sendBtn =  (Button) findViewById(R.id.top_layout_sure);

		title.setText("缴纳保证金");
		sendBtn.setVisibility(View.GONE);
		

		
		this.input_price = (EditText) findViewById(R.id.input_price);
		this.input_old_ensure = (TextView) findViewById(R.id.input_old_ensure);
		this.input_amount = (TextView) findViewById(R.id.input_amount);
		
		
		amount = userAmount.getUserAmount() ;
		float earnest = 0;
		// A deposit already paid is taken off the balance: a balance of 500 with a deposit of 200
		// shows ￥200 held and ￥300 available, and a negative result is shown as 0.
		if(userAmount.getHasEarnest()==1 && userAmount.getEarnestMoney()>0){
			amount = amount - userAmount.getEarnestMoney();
			earnest = userAmount.getEarnestMoney();
		}
		if(amount<0){
			amount = 0;
		}
		input_old_ensure.setText("￥" + ConvertUnit.toString(earnest));
		input_amount.setText("￥ " + ConvertUnit.toString(amount));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.btn_submit: {
			price = input_price.getText().toString();
			// Parsed before the checks, but used only after the text is known to be non-empty and
			// numeric.
			float money = StringUnit.toFloat(price);
			if (StringUnit.isEmpty(price)) {
				showText("缴纳金额没有填写");
				return;
			}
			if (!StringUnit.isNumeric(price)) {
				showText("缴纳金额填写不正确");
				return;
			}
			
			// Accepted sums run from 100 up to the available amount; with 300 available, 100
			// passes while 99.5 and 300.5 are rejected.
			if (money<100) {
				showText("缴纳金额不能少于100元人民币");
				return;
			}
			
			if (money>amount) {
				showText("余额不足！请先充值");
				return;
			}
			
			currType = SaveInfo;
			loadData(R.string.progress_submiting);
		}
			break;
		}
	}

	@Override
	public void run() {
		// 执行添加
		if (currType == SaveInfo) {
			// Sends the text as entered, not the parsed float.
			String[] values = { "money", price };
			dataInfo = RequestUrl.common(this, "addensure", values);

			// On a timeout message the stored credentials log in again, and addensure is sent once
			// more only if that login succeeds.
			if (dataInfo.getState() == 0
					&& !StringUnit.isEmpty(dataInfo.getMessage())
					&& dataInfo.getMessage().contains("超时")) {

				dataInfo = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (dataInfo.getState() == 1) {

					dataInfo = RequestUrl.common(this, "addensure", values);
				}
			}
		}

		handler.sendEmptyMessage(dataInfo.getState());
	}

	/**
	 * 信息接收处理
	 */
	private Handler handler = new Handler() {
		// 信息处理
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// The server message is shown either way; only success sets RESULT_OK and closes the
			// screen.
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				if (currType == SaveInfo) {
					showText(dataInfo.getMessage());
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
