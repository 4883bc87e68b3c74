/*
 * Shows the spendable balance, checks the typed recharge amount and opens payment selection with
 * it. Only a paid return is passed back to this screen's caller.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.StringUnit;

/**
 * 账户充值：录入金额后交给 CUPaySelectActivity (mode "addprice", float "price") 选择支付方式。
 * 支付页返回 RESULT_OK (已支付) 时本页也以 RESULT_OK 结束，调用者 (请求 10) 刷新余额。
 */
public class CUAmountBankAddPrice extends BaseActivity {
	private static final int PAY = 1;

	private Button sendBtn;
	private TextView title;
	private EditText input_price;
	private TextView input_amount;
	private String price;
	/**
	 * Starts at 0 (RESULT_CANCELED) and becomes RESULT_OK only after payment. Both the top back
	 * button and the back key report it.
	 */
	private int isResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bank_addprice);
		setView();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		title.setText("账户充值");
		sendBtn.setVisibility(View.GONE);

		input_price = (EditText) findViewById(R.id.input_price);
		input_amount = (TextView) findViewById(R.id.input_amount);
		// 余额同账户页：扣除诚信保障金，不小于 0
		float amount = userAmount.getUserAmount();
		// Example: a balance of 100 with earnest money 30 shows 70; with earnest money 120 it
		// would be -20, which the check below turns into 0.
		if (userAmount.getHasEarnest() == 1 && userAmount.getEarnestMoney() > 0) {
			amount = amount - userAmount.getEarnestMoney();
		}
		if (amount < 0) {
			amount = 0;
		}
		input_amount.setText("当前余额：￥ " + ConvertUnit.toString(amount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.btn_submit:
			price = input_price.getText().toString();
			// The checks run in order, so "0" passes the number check but fails the last one, and
			// "abc" fails the second.
			if (StringUnit.isEmpty(price)) {
				showText("充值金额没有填写");
			} else if (!StringUnit.isFloatNum(price)) {
				showText("充值金额填写不正确");
			} else if (StringUnit.toFloat(price) <= 0) {
				showText("充值金额必须大于0");
			} else {
				Intent intent = new Intent(this, CUPaySelectActivity.class);
				intent.putExtra("mode", "addprice");
				// Sent as a float, not as the typed text.
				intent.putExtra("price", StringUnit.toFloat(price));
				startActivityForResult(intent, PAY);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result keeps this screen open, so the user can change the amount.
		if (requestCode == PAY && resultCode == RESULT_OK) {
			isResult = RESULT_OK;
			setResult(isResult);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}
}
