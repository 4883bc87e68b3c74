/*
 * Collects an account type from a selection dialog, plus a bank name and an account number, and
 * checks them in order. It then submits them as an addpayaccount request in run. The result comes
 * back through handler, which shows the server message. On any non-zero state it stores RESULT_OK
 * in isResult and closes. Both back paths report whatever isResult holds, which starts at 0, the
 * value of RESULT_CANCELED.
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
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogSelect;

/**
 * 添加付款账户：类型 (accountType 1 支付宝, 2 银行卡)、开户银行 (bankName)、账号 (accountID)，
 * 以 addpayaccount 保存，字段名同 PayAccountList 返回的 PayAccountInfo。保存成功返回 RESULT_OK。
 */
public class PayAccountView extends BaseActivity {
	private static final String[] typeNames = { "支付宝", "银行卡" };

	private Button sendBtn;
	private TextView title;
	private TextView input_type;
	private EditText input_bankname;
	private EditText input_account;

	/**
	 * 0 means no type is picked yet. Otherwise the value is the dialog index plus one, so index 0
	 * (支付宝) gives 1 and index 1 (银行卡) gives 2.
	 */
	private int accountType = 0;
	private String bankName;
	private String accountID;
	private DataInfo dataInfo;
	private int isResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_layout);
		setView();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		title.setText("添加付款账户");
		sendBtn.setVisibility(View.GONE);

		input_type = (TextView) findViewById(R.id.input_type);
		input_bankname = (EditText) findViewById(R.id.input_bankname);
		input_account = (EditText) findViewById(R.id.input_account);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.input_type_layout:// 账户类型
			new MyDialogSelect(this, "账户类型", typeNames, new OnMyItemClickListener() {
				@Override
				public void onMyItemClick(int id) {
					accountType = id + 1;
					input_type.setText(typeNames[id]);
					// 支付宝账户的开户银行即支付宝
					if (accountType == 1) {
						input_bankname.setText(typeNames[0]);
					} else if (typeNames[0].equals(input_bankname.getText().toString())) {
						input_bankname.setText("");
					}
				}
			}).show();
			break;
		case R.id.btn_submit:
			// The bank name is taken untrimmed while the account number is trimmed. Checks run in
			// order and only the first failure is shown.
			bankName = input_bankname.getText().toString();
			accountID = input_account.getText().toString().trim();
			if (accountType == 0) {
				showText("账户类型没有选择！");
			} else if (StringUnit.isEmpty(bankName)) {
				showText("开户银行没有填写！");
			} else if (StringUnit.isEmpty(accountID)) {
				showText("账号没有填写！");
			} else if (accountType == 2 && (!StringUnit.isNumeric(accountID) || accountID.length() < 4)) {
				// 提现页只显示银行卡号的后四位
				showText("银行卡号填写不正确！");
			} else {
				// Reached only when every check passes; for a bank card, "62a1" fails the digit
				// check and "123" fails the length check.
				loadData(R.string.progress_submiting);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// Keys and values alternate in this array, and accountType is sent as text.
		String[] values = { "bankName", bankName, "accountID", accountID, "accountType", accountType + "" };
		dataInfo = RequestUrl.common(this, "addpayaccount", values);
		// On a failure whose message mentions 超时, log in again with the stored credentials. If
		// that succeeds, repeat the same request once, and its result replaces the first.
		if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage())
				&& dataInfo.getMessage().contains("超时")) {
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if (dataInfo.getState() == 1) {
				dataInfo = RequestUrl.common(this, "addpayaccount", values);
			}
		}
		// The state becomes the message code; the handler reads dataInfo itself for the text.
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// State 0 keeps the screen open so the user can correct the input and submit again.
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				showText(dataInfo.getMessage());
				isResult = RESULT_OK;
				setResult(isResult);
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}
}
