/*
 * Shows the itemised cost of the order passed in the intent as "model". onCreate first shows the
 * order's bizPrice, then calls loadData(0), while run() fetches "orderpricelist" for the order,
 * logging in again and retrying once on a timeout, and posts the state to handler. On a nonzero
 * state the handler copies the JSON from data into listData, and loadLeftView adds one row per
 * price item plus a total row to contentbox. The header price is then replaced with that total.
 * currType is always GetInfo here, so the ListInfo branches do nothing.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.bean.OrderPriceModel;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;

import java.util.ArrayList;

public class CUOrderAmountList extends BaseActivity {
	private OrderModel orderInfo;
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private static final int ListInfo = 0;
	private TextView leftorder_price;
	private LinearLayout contentbox;
	private int dataId;
	private static final int  GetInfo = 1;
	/**
	 * Starts as an empty DataInfo so that data is not null before the first request returns.
	 */
	private DataInfo data = new DataInfo();
	private int currType = GetInfo;
	private String listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_order_amountlist_layout);
		orderInfo = (OrderModel) getIntent().getSerializableExtra("model");
		if (orderInfo == null) {
			finish();
		} else {
			setView();
			initLeftView();
			loadData(0);
		}
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("金额明细");
	}

	private void initLeftView() {
		leftorder_price = (TextView) findViewById(R.id.order_price);
		contentbox = (LinearLayout) findViewById(R.id.contentbox);
		leftorder_price.setText("￥"
				+ ConvertUnit.toString(orderInfo.getBizPrice()));
	}

	private void loadLeftView() {
		// With no list data no rows are added, and the header keeps showing the order's bizPrice.
		if (!StringUnit.isNullOrEmpty(listData)) {
			ArrayList<OrderPriceModel> orderpricelists = JsonData
					.getOrderPriceModels(this, listData);
			float plusPrice = 0;
			if (orderpricelists.size() > 0) {
				float currAmount = 0;
				for (OrderPriceModel orderPriceModel : orderpricelists) {
					currAmount = orderPriceModel.getAmount();
					// Items whose info is "0" and whose amount is 0 or -1 get no row and add
					// nothing to the total.
					if(!StringUnit.isNullOrEmpty(orderPriceModel.getInfo()) && orderPriceModel.getInfo().equals("0") && (currAmount == 0 || currAmount == -1.0f)){
						continue;
					}
					// -1 means the amount is not set and is left out of the total
					if (currAmount != -1) {
						// For example, amounts 50, -1 and 30 give a total of 80, while the -1 item
						// still gets a row with a not-set label.
						plusPrice += currAmount;
					}
					LinearLayout layout = new LinearLayout(this);
					LinearLayout.LayoutParams paramContent = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					paramContent.setMargins(0, 15, 0, 15);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					paramContent.gravity = Gravity.CENTER_VERTICAL;
					layout.setLayoutParams(paramContent);
					// text
					TextView txtlayout = new TextView(this);
					txtlayout.setTextColor(getResources().getColor(
							R.color.text_normal));
					LinearLayout.LayoutParams paramstxt = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					paramstxt.gravity = Gravity.CENTER_VERTICAL;
					txtlayout.setGravity(Gravity.CENTER);
					txtlayout.setLayoutParams(paramstxt);
					txtlayout.setText(orderPriceModel.getClassCName());
					txtlayout.setTextSize(14);
					layout.addView(txtlayout);
					// price
					String[] priceString = new String[3];
					
					priceString[0] = "";
					if(currAmount == -1.0f){
						priceString[0] = "未设置";
					}else{
						// The detail is appended only when it is non-empty and differs from the
						// class name, so an item whose detail equals its name shows just the
						// amount.
						if(StringUnit.isNullOrEmpty(orderPriceModel.getDetail()) || orderPriceModel.getDetail().equals(orderPriceModel.getClassCName())){
							priceString[0] = ""
									+ConvertUnit.toString(orderPriceModel
											.getAmount());
						}else{
							priceString[0] = ""
									+ConvertUnit.toString(orderPriceModel
											.getAmount()) + "  " + orderPriceModel.getDetail();
						}
					}
					
					TextView pricelayout = new TextView(this);
					pricelayout.setTextColor(getResources().getColor(
							R.color.text_normal));
					LinearLayout.LayoutParams paramsprice = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					paramsprice.gravity = Gravity.CENTER_VERTICAL;
					pricelayout.setGravity(Gravity.RIGHT);
					pricelayout.setLayoutParams(paramsprice);
					pricelayout.setTextSize(14);
					pricelayout.setText(priceString[0]);
					layout.addView(pricelayout);
					contentbox.addView(layout);
				}
			}
			// The total never exceeds the order's price
			if (orderInfo.getBizPrice() < plusPrice) {
				plusPrice = orderInfo.getBizPrice();
			}
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams paramContent = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramContent.setMargins(0, 15, 0, 15);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			paramContent.gravity = Gravity.CENTER_VERTICAL;
			layout.setLayoutParams(paramContent);
			// text
			TextView txtlayout = new TextView(this);
			txtlayout.setTextColor(getResources().getColor(R.color.green));
			LinearLayout.LayoutParams paramstxt = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramstxt.gravity = Gravity.CENTER_VERTICAL;
			txtlayout.setGravity(Gravity.CENTER);
			txtlayout.setLayoutParams(paramstxt);
			txtlayout.setText("费用合计");
			txtlayout.setTextSize(16);
			layout.addView(txtlayout);
			// price
			String[] priceString = new String[1];
			// The total is worked out from the filtered items rather than taken from the order,
			// apart from the cap above.
			priceString[0] = "￥" + ConvertUnit.toString(plusPrice);
			TextView pricelayout = new TextView(this);
			pricelayout.setTextColor(getResources().getColor(R.color.red_make));
			LinearLayout.LayoutParams paramsprice = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			paramsprice.gravity = Gravity.CENTER_VERTICAL;
			pricelayout.setGravity(Gravity.RIGHT);
			pricelayout.setLayoutParams(paramsprice);
			pricelayout.setTextSize(16);
			pricelayout.setText(priceString[0]);
			layout.addView(pricelayout);
			contentbox.addView(layout);
			// The header price, first set from bizPrice in initLeftView, now shows the capped sum.
			leftorder_price.setText(priceString[0]);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// Reads the shared currType field, so the handler always branches the same way run()
			// did.
			switch (currType) {
			case ListInfo:
				break;
			case GetInfo:
				// A state of 0 only dismisses the dialog. No message is shown and no rows are
				// built.
				if (msg.what != 0) {
					listData = data.getData();
					loadLeftView();
				}
				break;
			}

		}
	};

	private void refresh() {
		if (NetWork.haveNetworkConnection(this)) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		}
	}

	@Override
	public void run() {
		switch (currType) {
		case ListInfo:
			break;
		case GetInfo:
			// Key/value pairs: the order is identified by its getOrderID.
			String[] param = new String[] { "orderID", "" + orderInfo.getOrderID() };
			data = RequestUrl.common_user(this, "orderpricelist", param);
			// On a session timeout, log in again and retry once
			if (data.getState() == 0
					&& !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 0); 
				// The list is fetched again only when login returns state 1. Otherwise data keeps
				// the login result, and its state is what gets posted.
				if (data.getState() == 1) {
					data = RequestUrl.common_user(this, "orderpricelist", param);
				}
			} 
			break;
		}
		// The handler is created on the thread that builds the activity, so the view updates in
		// loadLeftView run on that thread and not in run().
		handler.sendEmptyMessage(data.getState());
	}
}
