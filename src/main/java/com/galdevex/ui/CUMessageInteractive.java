/*
 * Runs a withdrawal screen. It fetches the user's payment account and the minimum allowed amount,
 * lets the user choose another account, checks the amount entered, and submits the withdrawal.
 * run() sends either the account request or the submit request depending on currType, and stores
 * the reply in the shared data field. handler then reads data on the main thread. On GetInfo,
 * handler fills in the account and the minimum; on SaveInfo, it reports the result and closes the
 * screen if the request succeeded.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.PayAccountInfo;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

// 互动消息

public class CUMessageInteractive extends BaseActivity {
	private Button sureBtn;
	private BitmapManager bmpManager;
	/**
	 * Holds the account that is shown; it is set only from a successful GetInfo reply.
	 */
	private PayAccountInfo bankMode;

	private TextView titleTxt;
	private ImageButton backBtn;

	private ImageView bank_img;
	private TextView bank_name;
	private TextView bank_number;

	private EditText bank_price;

	private TextView bank_lostprice;

	// Object对象
	private DataInfo data = new DataInfo();
	private static final int GetInfo = 0;
	private static final int SaveInfo = 1;
	private int currType = GetInfo;

	/**
	 * 0 means no account is selected yet. The first GetInfo request sends 0, and Save refuses to
	 * submit until this is positive.
	 */
	private int bankid = 0;
	/**
	 * Starts at 100 and is replaced by a numeric bakCode from any GetInfo reply; Save rejects
	 * amounts below it.
	 */
	private int minPrice = 100;
	/**
	 * Parsed by Save and sent by run() with the submit request.
	 */
	private int price = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_bank_getprice);

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.headimg));
		setView();
	}

	// 设置视图内容
	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("申请提现");

		bank_img = (ImageView) findViewById(R.id.bank_img);
		bank_name = (TextView) findViewById(R.id.bank_name);
		bank_number = (TextView) findViewById(R.id.bank_number);

		bank_price = (EditText) findViewById(R.id.bank_price);

		bank_lostprice = (TextView) findViewById(R.id.bank_lostprice);

		// The first load asks for the account with bankid still 0.
		loadData(0);
	}

	// 设置默认银行卡
	private void setDefaultBank() {
		if (bankMode != null) {
			bankid = bankMode.getId();
			bank_name.setText(bankMode.getBankName());
			String bankNubmer = bankMode.getAccountID();
			// Account type 2 shows only the last four characters; for example, an account ID of
			// "12345678" is shown as "尾号 5678".
			if (bankMode.getAccountType() == 2) {
				bank_number.setText("尾号 " + bankNubmer.substring(bankNubmer.length() - 4));
			} else {
				bank_number.setText(bankNubmer);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 单击事件
		case R.id.top_layout_back: // 标题---返回
			finish();
			break;
		case R.id.btn_add:
			// Submitting requires a login; otherwise the login flow is started instead.
			if (MyApplication.LOGINTYPE) {
				Save();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.bank_select: // 选择账户
			// Request code 10 is matched in onActivityResult, where the chosen account id comes
			// back.
			Intent intent = new Intent(this, CUAmountBankList.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 10);

			break;
		default:
			break;
		}
	}

	// ///////////////////////////////////Handler函数////////////////////////////////////////
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (loading != null) {
				loading.dismiss();
			}

			if (currType == GetInfo) {
				// The minimum is taken from bakCode whenever it is numeric, even when the request
				// state is a failure.
				if (StringUnit.isNumeric(data.getBakCode())) {
					minPrice = Integer.parseInt(data.getBakCode());
					bank_lostprice.setText("提现金额最低为" + data.getBakCode() + "元人民币");
				}

				// 以下移至主线程
				if (msg.what == 1) {
					// On success the data field is the account's JSON; a parse error leaves the
					// previous account on screen.
					try {
						PayAccountInfo model = new PayAccountInfo();
						JSONObject json = new JSONObject(data.getData());
						JsonData.convertJsonToModel(model, json);
						bankMode = model;
						setDefaultBank();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showText(data.getMessage(), false);
				}
			} else if (currType == SaveInfo) {
				if (msg.what == 1) {
					showText("您的提现请求已申请成功！请于三个工作日后查看您的银行卡，如未到账请及时联系我们！");
					finish();
				} else {
					showText(data.getMessage(), false);
				}
			}

		}
	};

	@Override
	public void run() {
		// Runs on a worker thread. Any reply message containing "超时" (timeout) triggers one
		// re-login and one repeat of the same request.
		if (currType == GetInfo) {
			String[] values = new String[] { "bankID", bankid + "" };
			data = RequestUrl.common(this, "payaccount", values);
			if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) { // 超时重传
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "payaccount", values);
				}
			}
		} else if (currType == SaveInfo) {
			String[] values = new String[] { "bankid", bankid + "", "money", price + "" };
			data = RequestUrl.common(this, "payaccountgetprice", values);
			if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) { // 超时重传
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "payaccountgetprice", values);
				}
			}
		}

		// The reply state becomes msg.what; handler treats 1 as success and anything else as
		// failure.
		handler.sendEmptyMessage(data.getState());
	}

	private void Save() {
		String sprice = bank_price.getText().toString();
		// Checks run in order: account chosen, amount present, amount numeric, then amount at
		// least minPrice. For example, with minPrice 100, "50" is rejected and "150" is submitted.
		if (bankid <= 0) {
			showText("请选择您的账户", false);
		} else if (StringUnit.isEmpty(sprice)) {
			showText("请输入提现金额", false);
		} else if (!StringUnit.isNumeric(sprice)) {
			showText("提现金额输入错误", false);
		} else {
			price = Integer.parseInt(sprice);
			if (price < minPrice) {
				showText("提现金额不能少于" + minPrice + "元", false);
			} else {
				// currType must be set before loadData so that run() sends the submit request.
				currType = SaveInfo;
				loadData(R.string.progress_submiting);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == RESULT_OK) {
			bankid = data.getIntExtra("bankid", 0);
			if (bankid > 0) {
				// currType is reset to GetInfo because a failed submit leaves it at SaveInfo.
				currType = GetInfo;
				loadData(0);
			}
		}
	}
}
