/*
 * Shows an order that can be quoted on, taken from the OrderInfo extra, and lists the quotes
 * already made on it. onCreate fills the fixed fields in setView, marks the order read in the
 * local database and loads the quotes. run() fetches the quotes and posts the reply state to
 * handler, which lists them through CUQuoteAdapter. Returning from CUQuoteActivity loads the list
 * again. isResult is passed back on every exit.
 */
package com.galdevex.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.adapter.CUQuoteAdapter;
import com.galdevex.bean.CUQuoteInfo;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderInfo;
import com.galdevex.db.DbHelper;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.ImagesHandler;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;

import java.util.ArrayList;

/**
 * 可报价订单详情：extra OrderInfo。显示订单和已有的报价 (orderquotelist -> JsonData.getQuoteInfos ->
 * CUQuoteAdapter)，可报价时转到 CUQuoteActivity。打开即把订单记为已读 (newsReadInfo 的 waitlist 类，
 * TaskAdapter 读取)，所以返回 RESULT_OK 让列表刷新新信息标记。
 */
public class CUTaskDetailActivity extends BaseActivity {
	/**
	 * Request code for CUQuoteActivity; onActivityResult reloads on it whatever the result code.
	 */
	private static final int QUOTE = 1;

	private TextView titleTxt;
	private Button sureBtn;
	private TextView task_title;
	private TextView task_orderid;
	private TextView task_class;
	private TextView task_address;
	private TextView task_date;
	private TextView task_price;
	private TextView task_status;
	private TextView task_quotenum;
	private TextView task_pictures;
	private TextView task_nodata;
	private ListView task_quote_list;
	private Button task_quote;

	private OrderInfo orderInfo;
	private CUQuoteAdapter quoteAdapter;
	private String images;
	/**
	 * Holds the last reply from run(); handler reads its data and message after the post arrives.
	 */
	private DataInfo data = new DataInfo();
	/**
	 * Set to RESULT_OK by setRead only when the database step ends without an exception.
	 */
	private int isResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_task_detail_layout);
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
		// Without the extra the page closes with result 0 before any view or database work.
		if (orderInfo == null) {
			setResult(isResult);
			finish();
			return;
		}
		setView();
		setRead();
		loadData(R.string.progress_loading);
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt.setText("订单详情");
		sureBtn.setVisibility(View.GONE);

		task_title = (TextView) findViewById(R.id.task_title);
		task_orderid = (TextView) findViewById(R.id.task_orderid);
		task_class = (TextView) findViewById(R.id.task_class);
		task_address = (TextView) findViewById(R.id.task_address);
		task_date = (TextView) findViewById(R.id.task_date);
		task_price = (TextView) findViewById(R.id.task_price);
		task_status = (TextView) findViewById(R.id.task_status);
		task_quotenum = (TextView) findViewById(R.id.task_quotenum);
		task_pictures = (TextView) findViewById(R.id.task_pictures);
		task_nodata = (TextView) findViewById(R.id.task_nodata);
		task_quote_list = (ListView) findViewById(R.id.task_quote_list);
		task_quote = (Button) findViewById(R.id.task_quote);

		String orderTitle = orderInfo.getProductSubNames();
		if (StringUnit.isNullOrEmpty(orderTitle)) {
			orderTitle = orderInfo.getProductNames();
		}
		task_title.setText(orderTitle);
		task_orderid.setText("编号：" + orderInfo.getOrderID());
		task_class.setText(orderInfo.getClassIDName() + "  " + orderInfo.getOrderClassName());
		task_address.setText("地址：" + orderInfo.getCityname() + orderInfo.getStreet());
		task_date.setText("时间：" + DateUnit.FormatToDate(orderInfo.getAddDate()));
		// The price line shows only for a positive bizPrice, and the same test picks "grab order"
		// over "quote" on the button and in onClick.
		if (orderInfo.getBizPrice() > 0) {
			task_price.setText(orderInfo.getOrderClassName() + "价：￥"
					+ ConvertUnit.toStringInt(orderInfo.getBizPrice()));
			task_price.setVisibility(View.VISIBLE);
		} else {
			task_price.setVisibility(View.GONE);
		}
		// This count comes from the extra; handler replaces it with the number of quotes loaded
		// when there is at least one.
		task_quotenum.setText(orderInfo.getQuoteNum() + "人报价");

		images = ImagesHandler.GetOrderShowImages(orderInfo.getProductLogo(), orderInfo.getProductImages(),
				orderInfo.getSearchValue(), orderInfo.getShowImgs(), orderInfo.getAttImages());
		if (StringUnit.isNullOrEmpty(images)) {
			task_pictures.setVisibility(View.GONE);
		} else {
			task_pictures.setVisibility(View.VISIBLE);
		}

		// 状态 1、2 可报价；已报价的不再报价；有商家定价的为抢单
		task_quote.setEnabled(false);
		if (orderInfo.getStatus() == 1 || orderInfo.getStatus() == 2) {
			if (orderInfo.getIsQuote() != 0) {
				task_status.setText(orderInfo.getIsQuoteOver() == 1 ? "待确认" : "处理中");
				task_quote.setText("我已报价");
			} else {
				task_status.setText("可报价");
				task_quote.setText(orderInfo.getBizPrice() > 0 ? "我要抢单" : "我要报价");
				task_quote.setEnabled(true);
			}
		} else {
			task_status.setText(orderInfo.getIsQuoteOver() == 1 ? "已中标" : "未中标");
			task_quote.setText("报价已结束");
		}

		// Quote rows report a message through the first callback; an empty string shows nothing.
		// Item clicks are given a listener that does nothing.
		quoteAdapter = new CUQuoteAdapter(this, pxFromDp, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String str) {
				if (!StringUnit.isEmpty(str)) {
					showText(str);
				}
				return false;
			}
		}, new OnMyItemClickListeners() {
			@Override
			public void onMyItemClick(int position, Bundle bundle) {
			}
		});
		task_quote_list.setAdapter(quoteAdapter);
	}

	/**
	 * 记为已读：newsReadInfo 中 class 为 waitlist 的订单ID
	 */
	private void setRead() {
		DbHelper helper = new DbHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// The row key is orderInfo.getId(), not the order number shown on screen.
			String[] args = { "waitlist", "" + orderInfo.getId() };
			Cursor cursor = db.query("newsReadInfo", null, "class=? and id=?", args, null, null, null);
			// A row that already exists is left alone, so opening the same order again adds no
			// duplicate.
			boolean isRead = cursor.getCount() > 0;
			cursor.close();
			if (!isRead) {
				ContentValues values = new ContentValues();
				values.put("class", "waitlist");
				values.put("id", orderInfo.getId());
				db.insert("newsReadInfo", null, values);
			}
			// Reached whether or not a row was inserted, so the list is told to refresh on every
			// successful open.
			isResult = RESULT_OK;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database is closed in every case; an exception is only printed, and then
			// isResult stays 0.
			db.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.task_pictures:
			Intent picintent = new Intent();
			// images is non-empty whenever this entry is visible; the comma-separated list becomes
			// the photo array, starting at the first photo.
			picintent.putExtra("urlArray", images.split(","));
			picintent.putExtra("index", 0);
			picintent.setClass(this, PhotosActivity.class);
			startActivity(picintent);
			break;
		case R.id.task_quote:
			Intent intent = new Intent(this, CUQuoteActivity.class);
			intent.putExtra("OrderInfo", orderInfo);
			if (orderInfo.getBizPrice() > 0) {
				// The fixed price is passed only when there is one, matching the grab-order case.
				intent.putExtra("price", orderInfo.getBizPrice());
			}
			startActivityForResult(intent, QUOTE);
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		String[] values = { "orderid", "" + orderInfo.getId() };
		data = RequestUrl.common(this, RequestUrl.headServer, "orderquotelist", values, 0);
		if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
				&& data.getMessage().contains("超时")) {
			// Unlike the order list search, the retry login uses the flag saved in userInfo.
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if (data.getState() == 1) {
				data = RequestUrl.common(this, RequestUrl.headServer, "orderquotelist", values, 0);
			}
		}
		// The reply state becomes message.what, so 0 means failure and any other value is treated
		// as success.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// The list is parsed before the state is checked and is emptied on failure, so a
			// failed load shows the empty view.
			ArrayList<CUQuoteInfo> list = JsonData.getQuoteInfos(CUTaskDetailActivity.this, data.getData());
			if (msg.what == 0) {
				list.clear();
				// "没有找到" 表示暂无报价，其它信息照常显示
				String getmsg = data.getMessage();
				if (!StringUnit.isNullOrEmpty(getmsg) && getmsg.indexOf("没有找到") == -1) {
					showText(getmsg);
				}
			}
			// true passes a replace request to the adapter; the adapter code is not shown, so how
			// it merges rows is not stated here.
			quoteAdapter.addInfoList(list, true);
			if (list.size() > 0) {
				task_nodata.setVisibility(View.GONE);
				task_quotenum.setText(list.size() + "人报价");
			} else {
				task_nodata.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == QUOTE) {
			// Reloads on any return from the quote page, since the result code is not checked.
			loadData(R.string.progress_loading);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(isResult);
		super.onBackPressed();
	}
}
