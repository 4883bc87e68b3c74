/*
 * Collects a provider's contact details and price for an order and submits them as a quote.
 * setView rejects orders whose status is neither 1 nor 2 and pre-fills the contact fields from the
 * stored profile. It then either locks the price to a value passed by the caller or mirrors typed
 * input into a summary view. The submit button validates input in saveInfo, then loadData leads to
 * run(), which posts "addQuote" with one re-login retry on timeout. handler then shows the error
 * or opens the success screen.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderInfo;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;

public class CUQuoteActivity extends BaseActivity {
	private static final int SetPrice = 0;
	private static final int UpdatePrice = 1;
	private Button sendBtn;
	private TextView title;

	private EditText quote_tel;
	private EditText quote_address;
	private EditText quote_price;
	private EditText quote_memo;
	private EditText quote_name;
	private DataInfo data = new DataInfo();
	private TextView order_price;
	private Button quote_submit;

    private TextView quote_alert;
	private String tel;
	private String address;
	private String memo;
	private String price;
	private String name;
	private int bid;

	private OrderInfo orderinfo;
	/**
	 * 0 submits a new quote; 1 retitles the screen for a price change and asks for a reason in the
	 * memo.
	 */
	private int viewType = 0;
	private int isResult = 0;
	/**
	 * Set to 1 when the caller passed a fixed price, switching the button and success texts to the
	 * grab-order wording.
	 */
	private int hasPrice=0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// msg.what is the server state posted by run(); 0 keeps the user on the form and shows
			// the server message.
			if (msg.what == 0) {
				showText(data.getMessage(), true);
			} else {
		     String doneText="报价成功";
			    if(hasPrice==1){
			    	doneText="抢单成功";	
			    }
			    
				Intent intent = new Intent(CUQuoteActivity.this,
						CUSucessActivity.class);
				intent.putExtra("type", "backQuote");
				intent.putExtra("int", 0);
				intent.putExtra("btntext", "确认");
				intent.putExtra("title", doneText+"！");
				intent.putExtra("text", doneText+"，请耐心等待用户处理！");
				startActivity(intent);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuquote_layout);
		setView();
	}

	private void setView() {
		viewType = getIntent().getIntExtra("vt", viewType);
		// The order arrives as a Serializable extra; without it the screen closes at once, and any
		// status other than 1 or 2 shows a notice before closing.
		orderinfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
		if (orderinfo == null) {
			setResult(isResult);
			finish();
			return;
		} else if (orderinfo.getStatus() != 1 && orderinfo.getStatus() != 2) {
			showText("暂时无法报价");
			setResult(isResult);
			finish();
			return;
		}
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		quote_price = (EditText) findViewById(R.id.quote_price);
		quote_memo = (EditText) findViewById(R.id.quote_memo);
		sendBtn.setVisibility(View.GONE);
		quote_tel = (EditText) findViewById(R.id.quote_tel);
		quote_name = (EditText) findViewById(R.id.quote_name); 
		quote_address = (EditText) findViewById(R.id.quote_address);
		order_price = (TextView) findViewById(R.id.order_price);
		quote_submit = (Button) findViewById(R.id.quote_submit);
		quote_alert = (TextView) findViewById(R.id.quote_alert);
		title.setText("报价");

		if (viewType == 1) {
			title.setText("修改价格");
			quote_memo.setHint("请输入修改的原因");
		}
		
		if(orderinfo.getOrderType()==1){
			quote_alert.setText("报价成功后，平台收取5%的服务费，请合理报价！");
		}
		
		// A positive "price" extra fixes the quote: the field shows it, setKeyListener(null) stops
		// editing, and focus moves to the memo. With 0 or no extra the price stays editable.
		float fixedPrice=getIntent().getFloatExtra("price", 0);
		
		if(fixedPrice > 0){
			price = ConvertUnit.toString(fixedPrice);
			
			quote_price.setText(price);
			order_price.setText(price);
			quote_price.setKeyListener(null);
			 quote_memo.requestFocus();
			quote_submit.setText("立即抢单");
			hasPrice=1;
		}else{
			quote_price.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Both callbacks copy the field's full text, so order_price follows the field,
					// including when it is cleared.
					String priceText = quote_price.getText().toString();
					order_price.setText(priceText);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String priceText = quote_price.getText().toString();
					order_price.setText(priceText);
				}
			});
		}
		

		// Falls back to the device's phone number when the profile has no phone.
		if (StringUnit.isNullOrEmpty(userInfo.getTel())) {
			tel = StringUnit.getPhone(this);
		} else {
			tel = userInfo.getTel();
		}

		quote_tel.setText(tel);
		quote_address.setText(userLocation.getWorkAddress());
		quote_name.setText(userInfo.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.quote_submit:
			if (MyApplication.LOGINTYPE) {
				saveInfo();
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		default:
			break;
		}
	}

	private void saveInfo() {
		tel = quote_tel.getText().toString();
		// The submitted address comes from userLocation, not from the address field.
		address = userLocation.getWorkAddress();
		name = quote_name.getText().toString();
		price = quote_price.getText().toString();
		memo = quote_memo.getText().toString();
		// Checks run in order and only the first failure is shown; e.g. a valid name and phone
		// with price "abc" fails isFloatNum and no request is made.
		if (StringUnit.isEmpty(name)) {
			showText("姓名未填写！");
		} else if (StringUnit.isEmpty(tel)) {
			showText("手机未填写！");
		} else if (!StringUnit.isMobileNO(tel)) {
			showText("手机号填写错误！");
		} else if (!StringUnit.isFloatNum(price)) {
			showText("请填写正确的报价！");
		} else {
			loadData(R.string.progress_submiting);
		}
	}

	@Override
	public void run() {
		if (viewType == 0) {
			String[] values = new String[] { "orderid", "" + orderinfo.getId(),
					"userTel", tel, "userName", name, "price", price,
					"userAddress", address, "text", memo };
			data = RequestUrl.common(this, RequestUrl.headServer,
					"addQuote", values, 0);
			// Only a failed state with a timeout message triggers a login using the profile's
			// account, password and flag, and a successful login repeats addQuote once.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headServer,
							"addQuote", values, 0);
				}
			}
		} else if (viewType == 1) {
		}
		handler.sendEmptyMessage(data.getState());
	}

	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}

}
