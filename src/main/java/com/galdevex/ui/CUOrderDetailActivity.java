/*
 * Shows one order, either from the OrderModel passed in or, when only an ID arrives, from a search
 * of the server's order list in run(). run() posts the found order, or none, to handler. handler
 * then fills the views through showOrder() or closes the page. Pages opened with ACTION come back
 * through onActivityResult, which sets isResult to RESULT_OK and loads again. isResult is the one
 * value given to setResult on every exit: the top back button, system back and a failed first
 * load.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.ImagesHandler;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;

import java.util.ArrayList;

/**
 * 订单详情：extras OrderSingleInfo (OrderModel) 或 orderID (订单ID)。
 * 只有 orderID 时按 orderlist (type 0 进行中, 2 已完成) 逐页找到该订单。
 * 从这里打开：请求解约、协商改价、金额明细、金额流水、问题反馈、订单图片。
 * 从解约、改价、反馈返回后重新读取订单，并向调用者返回 RESULT_OK。
 */
public class CUOrderDetailActivity extends BaseActivity {
	/**
	 * Request code shared by the price change, cancel and feedback pages; onActivityResult ignores
	 * resultCode and reloads for any of them.
	 */
	private static final int ACTION = 1;
	/**
	 * Page size sent to orderlist and also used to turn the total count into a page count.
	 */
	private static final int pageSize = 20;

	private TextView titleTxt;
	private Button sureBtn;
	private TextView detail_title;
	private TextView detail_orderno;
	private TextView detail_class;
	private TextView detail_status;
	private TextView detail_price;
	private TextView detail_customer;
	private TextView detail_phone;
	private TextView detail_address;
	private TextView detail_promise;
	private TextView detail_memo;
	private TextView detail_adddate;
	private TextView detail_pictures;
	private LinearLayout detail_action_box;

	/**
	 * Stays null until an order is passed in or found; each action in onClick that needs it
	 * returns early while it is null.
	 */
	private OrderModel orderInfo;
	private int orderID = 0;
	private String images;
	private DataInfo data = new DataInfo();
	/**
	 * Starts at 0 (RESULT_CANCELED) and becomes RESULT_OK once any ACTION page has returned.
	 */
	private int isResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_order_detail_layout);
		setView();
		orderInfo = (OrderModel) getIntent().getSerializableExtra("OrderSingleInfo");
		// An order passed in is shown at once without a request, but orderID is still kept so a
		// later reload can find it again.
		if (orderInfo != null) {
			orderID = orderInfo.getOrderID();
			showOrder();
		} else {
			orderID = getIntent().getIntExtra("orderID", 0);
			// A missing extra reads as 0, so an intent with neither extra closes the page before
			// any request is made.
			if (orderID <= 0) {
				setResult(isResult);
				finish();
				return;
			}
			loadData(R.string.progress_loading);
		}
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt.setText("订单详情");
		sureBtn.setVisibility(View.GONE);

		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_orderno = (TextView) findViewById(R.id.detail_orderno);
		detail_class = (TextView) findViewById(R.id.detail_class);
		detail_status = (TextView) findViewById(R.id.detail_status);
		detail_price = (TextView) findViewById(R.id.detail_price);
		detail_customer = (TextView) findViewById(R.id.detail_customer);
		detail_phone = (TextView) findViewById(R.id.detail_phone);
		detail_address = (TextView) findViewById(R.id.detail_address);
		detail_promise = (TextView) findViewById(R.id.detail_promise);
		detail_memo = (TextView) findViewById(R.id.detail_memo);
		detail_adddate = (TextView) findViewById(R.id.detail_adddate);
		detail_pictures = (TextView) findViewById(R.id.detail_pictures);
		detail_action_box = (LinearLayout) findViewById(R.id.detail_action_box);
	}

	/**
	 * 显示订单
	 */
	private void showOrder() {
		String orderTitle = orderInfo.getProductSubNames();
		if (StringUnit.isNullOrEmpty(orderTitle)) {
			orderTitle = orderInfo.getProductNames();
		}
		detail_title.setText(orderTitle);
		detail_orderno.setText("编号：" + orderInfo.getOrderNo());
		detail_class.setText(orderInfo.getClassIDName() + "  " + orderInfo.getOrderClassName());

		int status = orderInfo.getStatus();
		// Status 1, 9 and any value not listed keep the status00 text.
		int statusStr = R.string.status00;
		switch (status) {
		case 2:
			statusStr = R.string.status02;
			break;
		case 3:
			statusStr = R.string.status03;
			break;
		case 4:
			statusStr = R.string.status04;
			break;
		case 5:
			statusStr = R.string.status05;
			break;
		case 6:
			statusStr = R.string.status06;
			break;
		case 7:
			statusStr = R.string.status07;
			break;
		case 8:
			statusStr = R.string.status08;
			break;
		case 10:
			statusStr = R.string.status10;
			break;
		}
		detail_status.setText(statusStr);

		// 用户已采纳报价、待确认抢单时显示报价金额，与订单列表一致
		float price = orderInfo.getBizPrice();
		if (status == 2 && orderInfo.getAstatus() == 0) {
			// For example, with status 2 and astatus 0, a bizPrice of 0 and a startPrice of 150
			// show ￥150.
			price = orderInfo.getStartPrice();
		}
		detail_price.setText("￥" + ConvertUnit.toString(price));

		detail_customer.setText("客户：" + orderInfo.getcName());
		// 客户手机 ctel，没有时用 cPhone
		String phone = orderInfo.getCtel();
		if (StringUnit.isNullOrEmpty(phone)) {
			phone = orderInfo.getcPhone();
		}
		detail_phone.setText("电话：" + phone);
		detail_address.setText("地址：" + orderInfo.getcAddress());
		if (StringUnit.isNullOrEmpty(orderInfo.getPromiseDate())) {
			detail_promise.setText("预约：未预约");
		} else {
			detail_promise.setText("预约：" + DateUnit.toString(orderInfo.getPromiseDate(), DateUnit.SmallForMat));
		}
		detail_memo.setText("备注：" + orderInfo.getBizMemo());
		detail_adddate.setText("下单：" + DateUnit.FormatToDate(orderInfo.getAddDate()));

		// The image list comes from five order fields; when the result is empty the pictures entry
		// is hidden, so its click handler is not reached from an order without images.
		images = ImagesHandler.GetOrderShowImages(orderInfo.getProductLogo(), orderInfo.getProductImages(),
				orderInfo.getSearchValue(), orderInfo.getShowImgs(), orderInfo.getAttImages());
		if (StringUnit.isNullOrEmpty(images)) {
			detail_pictures.setVisibility(View.GONE);
		} else {
			detail_pictures.setVisibility(View.VISIBLE);
		}

		// 完成 (8) 及以后的订单不再解约、改价、反馈问题
		if (status >= 8) {
			detail_action_box.setVisibility(View.GONE);
		} else {
			detail_action_box.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.detail_pictures:// 订单图片
			if (orderInfo == null)
				return;
			intent = new Intent(this, UpPictureActivity.class);
			intent.putExtra("url", images);
			intent.putExtra("id", orderInfo.getOrderID());
			intent.putExtra("mode", 0);
			startActivity(intent);
			break;
		case R.id.detail_amount:// 金额明细
			if (orderInfo == null)
				return;
			intent = new Intent(this, CUOrderAmountList.class);
			intent.putExtra("model", orderInfo);
			startActivity(intent);
			break;
		case R.id.detail_amountlog:// 金额流水
			if (orderInfo == null)
				return;
			intent = new Intent(this, CUOrderAmountLogList.class);
			intent.putExtra("model", orderInfo);
			startActivity(intent);
			break;
		case R.id.detail_upprice:// 协商改价
			if (orderInfo == null)
				return;
			intent = new Intent(this, CUOrderUpPriceActivity.class);
			intent.putExtra("OrderSingleInfo", orderInfo);
			startActivityForResult(intent, ACTION);
			break;
		case R.id.detail_agre:// 请求解约
			if (orderInfo == null)
				return;
			intent = new Intent(this, CUOrderAgreActivity.class);
			intent.putExtra("OrderSingleInfo", orderInfo);
			startActivityForResult(intent, ACTION);
			break;
		case R.id.detail_submit:// 问题反馈
			if (orderInfo == null)
				return;
			intent = new Intent(this, CUOrderSubmitActivity.class);
			intent.putExtra("OrderSingleInfo", orderInfo);
			startActivityForResult(intent, ACTION);
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// Also reads the field orderID; a refresh after returning from an action runs the same
		// search as the first load.
		OrderModel found = null;
		// 先找进行中的订单 (type 0)，再找已完成的 (type 2)
		int[] types = { 0, 2 };
		for (int type : types) {
			// Page state restarts for each type; totalPage starts at 1 so the first page is always
			// requested.
			int pageIndex = 1;
			int totalPage = 1;
			while (found == null && pageIndex <= totalPage) {
				String[] values = { "pageIndex", pageIndex + "", "pageSize", pageSize + "", "type", type + "",
						"orderNo", "" };
				// On a state-0 reply whose message says the session timed out, the code logs in
				// once with the stored account and retries the same page once.
				data = RequestUrl.common(this, RequestUrl.headServer, "orderlist", values, 0);
				if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
					if (data.getState() == 1) {
						data = RequestUrl.common(this, RequestUrl.headServer, "orderlist", values, 0);
					}
				}
				// A failure ends the search of this type only; the next type is still tried, and
				// data keeps the last reply for the error text in handler.
				if (data.getState() == 0) {
					break;
				}
				ArrayList<OrderModel> list = JsonData.getOrderSingleInfos(this, data.getData());
				for (OrderModel model : list) {
					if (model.getOrderID() == orderID) {
						found = model;
						break;
					}
				}
				// The reply message carries the total order count; the page count is worked out
				// from it and pageSize.
				totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
				pageIndex++;
			}
			if (found != null) {
				break;
			}
		}
		Message msg = handler.obtainMessage();
		// what is 1 only when an order matched; obj is null otherwise.
		msg.what = found != null ? 1 : 0;
		msg.obj = found;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 1) {
				orderInfo = (OrderModel) msg.obj;
				showOrder();
			} else if (orderInfo == null) {
				// 没有取到订单：有出错信息显示出错信息
				if (data.getState() == 0 && !StringUnit.isNullOrEmpty(data.getMessage())) {
					showText(data.getMessage());
				} else {
					showText("没有找到该订单！");
				}
				// Every failed first load passes back isResult, which is still 0 here.
				setResult(isResult);
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION) {
			// 解约、改价、反馈页面不返回结果，回来后重新读取订单
			isResult = RESULT_OK;
			loadData(R.string.progress_refresh);
		}
	}

	@Override
	public void onBackPressed() {
		// Passes back the same result as the top back button.
		setResult(isResult);
		super.onBackPressed();
	}
}
