/*
 * Shows a paged history of account entries, either points (typeID 1 from the launching intent) or
 * money, under a header that shows the current points or balance. The balance request and each
 * page request are queued with customStack. Its handler stores the request type in currType and
 * calls loadData. run() sends the server call chosen by currType, logging in again once on a
 * timeout message, and handler applies the reply and resets currType to FreeTime. listType records
 * whether a page replaces the rows (first load, pull refresh) or is appended (scroll to the end),
 * and loadState stops a second page request from starting while one is pending.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.R;
import com.galdevex.adapter.CUAmountLogAdapter;
import com.galdevex.bean.CUAmountLogInfo;
import com.galdevex.bean.DataInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.CustomStack;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.RefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CUAmountLogList extends BaseActivity {

	private static final int ListInfo = 0;// 加载列表
	private static final int GetUserAmount = 2;// 获取账户余额
	private TextView titleTxt;// 标题
	private ImageButton backBtn;// 返回按钮
	private Button sureBtn;// 确认按钮，未使用
	private RefreshListView listView;// 列表
	private LinearLayout listnotdata, listnotdatabox;// 数据为空图标，点击区域
	private TextView listnotdatatext;// 数据为空描述"暂无数据！"
	private TextView order_price, order_price_ext, order_price_get, order_detail_title;// 资金分配、提现等按钮

	private DataInfo data = new DataInfo();
	/**
	 * Type of the request in flight (ListInfo or GetUserAmount), or FreeTime when there is none.
	 * It is set by the customStack handler and read by both run() and handler, so only one request
	 * type is tracked at a time.
	 */
	private int currType = FreeTime;
	private ArrayList<CUAmountLogInfo> CUAmountLogInfoList = new ArrayList<CUAmountLogInfo>();
	private CUAmountLogInfo _CUAmountLogInfo = new CUAmountLogInfo();
	private CUAmountLogAdapter logAdapter;
	@SuppressWarnings("unused")
	private int dataId;

	/**
	 * Decides how the next page reply is merged: INITLIST and REFRESH replace the rows, LOADMORE
	 * appends them.
	 */
	private int listType;
	private final static int INITLIST = 1;
	private final static int REFRESH = 2;
	private final static int LOADMORE = 3;
	private final static int FreeTime = -1;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private final static int STATE_IDLE = 1;
	private final static int STATE_LOAD = 2;
	/**
	 * The scroll listener starts a new page only from STATE_IDLE. The field starts at 0, which is
	 * neither state, so scrolling loads nothing until a reply sets it idle.
	 */
	private int loadState;
	private int pageSize = 15;
	/**
	 * 1-based page number sent with each list request. totalPage stays 0 until the first list
	 * reply, so pageIndex < totalPage is false before then.
	 */
	private int pageIndex = 1;
	private int totalPage = 0;
	/**
	 * Stays 0 unless the intent supplies typeID. The value 1 selects the points view; the value is
	 * also sent with each page request and passed to the adapter.
	 */
	private int typeID=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_loglist_layout);
		// setView must run before initListView, because it reads the typeID that initListView
		// hands to the adapter.
		setView();
		initListView();
		loadListData();
	}

	private void setView() {
		backBtn = (ImageButton) this.findViewById(R.id.top_layout_back);
		sureBtn = (Button) this.findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) this.findViewById(R.id.top_layout_title);			
		typeID=this.getIntent().getIntExtra("typeID", typeID);
		// 列表控件
		listView = (RefreshListView) this.findViewById(R.id.data_listview);
		listnotdata = (LinearLayout) this.findViewById(R.id.listnotdata);// 数据为空
		listnotdatabox = (LinearLayout) this.findViewById(R.id.listnotdatabox);// 数据为空点击区域
		listnotdatatext = (TextView) this.findViewById(R.id.listnotdatatext);// 数据为空描述
		order_price = (TextView) this.findViewById(R.id.order_price);// 资金
		order_price_ext = (TextView) this.findViewById(R.id.order_price_ext);// 资金分配、提现等按钮
		order_price_get = (TextView) this.findViewById(R.id.order_price_get);// 提现按钮
		order_detail_title = (TextView) this.findViewById(R.id.order_detail_title);// 列表标题描述
		if(typeID==1)
		{
			titleTxt.setText("积分记录");
			order_price_get.setVisibility(View.GONE);
			order_price_ext.setText("积分");
			// Points are cast to int, so a fractional value is cut off (12.7 shows as 12).
			order_price.setText(""+(int)userAmount.getUserIntegral());
			order_detail_title.setText("积分明细");
		}
		else
		{
			titleTxt.setText("收支明细");
			// Queues a fresh balance request; until handler applies its reply, the header shows
			// the locally held amount computed below.
			customStack.NetWorkStack(GetUserAmount, 0);
			float shownAmount = userAmount.getUserAmount();// 文本框中显示的用户金额
			// Earnest money is subtracted only when hasEarnest is 1 and the earnest amount is
			// positive. E.g. a balance of 100 with earnest 30 gives 70, and a result below zero is
			// shown as 0.
			if (userAmount.getHasEarnest() == 1
					&& userAmount.getEarnestMoney() > 0) {
				shownAmount = (shownAmount - userAmount.getEarnestMoney());
			}
			if (shownAmount < 0) {
				shownAmount = 0;
			}
			order_price.setText("￥" + ConvertUnit.toString(shownAmount));
			order_price.setTextColor(getResources().getColor(R.color.red_make));
			// The withdraw button works only in the money view; the points view hides it.
			order_price_get.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CUAmountLogList.this,
							CUMessageInteractive.class);					
					startActivity(intent);
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the request chosen by currType and stores the reply in data. If the reply fails with a
	 * message containing 超时, it logs in with the saved account and retries the same request once,
	 * only if the login succeeds. With currType FreeTime nothing is sent and the previous data
	 * state is posted again.
	 */
	@Override
	public void run() {
		if (currType == ListInfo) {
			// 请求数据
			String[] values = new String[] { "pageIndex", pageIndex + "",
					"pageSize", pageSize + "", "typeID", typeID + "" };
			// Parameters are given as alternating names and values.
			data = RequestUrl.common(this, "logamountlist", values);
			// 会话超时则重新登录后再请求一次
			if (data.getState() == 0
					&& !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "logamountlist", values);
				}
			}
		} else if (currType == GetUserAmount) {
			data = RequestUrl.common(this, "getuseramount", null);
			// 会话超时则重新登录后再请求一次
			if (data.getState() == 0
					&& !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "getuseramount", null);
				}
			}
		}
		// 不论数据成功失败，都发送handle处理
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * handle调度处理数据显示
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every reply, whatever currType holds.
			if (loading != null) {
				loading.dismiss();
				loading = null;
			}
			if (currType == GetUserAmount) {// 获取账户余额				
				// currType is cleared and FreeTime reported to customStack before any parsing, so
				// the reset happens whatever the reply holds.
				currType = FreeTime;
				customStack.NetWorkStackUpState(FreeTime);
				String jsonStr = data.getData();
				if (!StringUnit.isNullOrEmpty(jsonStr)) {
					try {
						JSONObject jsonobj = new JSONObject(jsonStr);
						// A reply without UserAmount is treated as "0".
						String amount = "0";
						if (jsonobj.has("UserAmount")) {
							amount = jsonobj.getString("UserAmount");
						}
						// This replaces the text set in setView with the server's UserAmount, less
						// the earnest money as setView shows it.
						order_price.setText("￥"
								+ ConvertUnit.toFloatString(amount));

						// Only a numeric amount gets the earnest deduction; otherwise the text set
						// just above stays.
						if (StringUnit.isFloatNum(amount)) {
							float shownAmount = ConvertUnit.toFloat(amount);// 文本框中显示的用户金额
							if (userAmount.getHasEarnest() == 1
									&& userAmount.getEarnestMoney() > 0) {
								shownAmount = (shownAmount - userAmount
										.getEarnestMoney());
							}
							order_price.setText("￥" + ConvertUnit.toString(shownAmount));
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			} else if (currType == ListInfo) {// 获取列表数据
				currType = FreeTime;
				customStack.NetWorkStackUpState(FreeTime);
				// 用全部数据重新生成分页数
				totalPage = StringUnit.getSize(
						StringUnit.toInt(data.getMessage()), pageSize);
				String json = data.getData();
				// Rows are parsed before the state is checked, so the failure branch also uses
				// whatever JsonData returns.
				ArrayList<CUAmountLogInfo> tempList = JsonData.getAmountInfos(
						CUAmountLogList.this, json);
				// msg.what is the request state sent from run(), not a request type. It is 0 only
				// when the request failed, so this branch shows the empty view
				// (a failed next page keeps the rows shown) and the else branch handles a
				// successful page.
				if (msg.what == 0) {
					if (listType == INITLIST) {
						CUAmountLogInfoList.clear();
						CUAmountLogInfoList = tempList;
						logAdapter.addInfoList(CUAmountLogInfoList, true);
					} else if (listType == LOADMORE) {
						// The failed page is asked again on the next scroll.
						totalPage = pageIndex;
						// E.g. if page 3 fails, totalPage becomes 3 and pageIndex 2, so the next
						// scroll to the end passes 2 < 3 and requests page 3 again.
						pageIndex--;
						loadState = STATE_IDLE;
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
					}
					listView.onRefreshComplete(getString(R.string.refresh_update_time)
							+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					if (data != null) {
						String getmsg = data.getMessage();
						// A server message is shown unless it contains 没有找到, so a plain empty
						// result shows only the empty view.
						if (!StringUnit.isNullOrEmpty(getmsg)
								&& getmsg.indexOf("没有找到") == -1) {
							showText(getmsg, false);
						}
					}
					// After a failed next page the list stays visible. After a failed first load
					// or refresh the empty view replaces it, and tapping that view reloads page 1.
					setListDispaly(listType == LOADMORE, "暂无数据！");
				} else {
					// Success shows the list even when the page has no rows.
					setListDispaly(true);
					switch (listType) {
					case INITLIST:
						if (loading != null) {
							loading.dismiss();
						}
						loadState = STATE_IDLE;
						CUAmountLogInfoList.clear();
						CUAmountLogInfoList = tempList;
						logAdapter.addInfoList(CUAmountLogInfoList, true);
						break;
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time)
								+ DateUnit
										.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						CUAmountLogInfoList.clear();
						CUAmountLogInfoList = tempList;
						logAdapter.addInfoList(CUAmountLogInfoList, true);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						// Appending keeps the existing rows and passes false to addInfoList, while
						// the replace cases pass true.
						CUAmountLogInfoList.addAll(tempList);
						logAdapter.addInfoList(CUAmountLogInfoList, false);

						loadState = STATE_IDLE;
						break;
					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * 自定义堆栈
	 */
	CustomStack customStack = new CustomStack(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 carries an int info and any other what a String info. Each goes to the
			// matching loadData overload after currType is set from cType.
			if (msg.what == 0) {
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					currType = bundle.getInt("cType");
					int info = bundle.getInt("info");
					loadData(info);
				}
			} else {
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					currType = bundle.getInt("cType");
					String info = bundle.getString("info");
					loadData(info);
				}
			}
		}
	});

	/**
	 * 初始化Listview，并设置Listview滑动事件
	 */
	@SuppressWarnings("deprecation")
	private void initListView() {
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		// getDimension returns pixels, so the adapter receives space_size80 already converted for
		// this screen.
		float pxdp = getResources().getDimension(R.dimen.space_size80);

		logAdapter = new CUAmountLogAdapter(this, pxdp,
				new OnMyClickListener() {
					@Override
					public Boolean onMyClick(String text) {
						// A non-empty message from the adapter is shown and the list reloads from
						// page 1; empty text is ignored.
						if (!StringUnit.isEmpty(text)) {
							showText(text);
							loadListData();
						}
						return false;
					}
				}, new OnMyItemClickListeners() {
					@Override
					public void onMyItemClick(int id, Bundle value) {
						value.getInt("type");
						int _orderId = value.getInt("orderID");							
						boolean hasOrder = false;
						// Looks up the tapped entry by orderID among the rows shown; the first
						// match becomes _CUAmountLogInfo and its id becomes dataId.
						for (CUAmountLogInfo oInfo : CUAmountLogInfoList) {
							if (oInfo.getId() == _orderId) {
								_CUAmountLogInfo = oInfo;
								_orderId = oInfo.getId();
								hasOrder = true;
								break;
							}
						}
						if (!hasOrder) {
							showText("选择项出错了，请重新选择订单！!");
						} else {
							dataId = _orderId;															
						}
					}
				},typeID);
		// The footer is added before setAdapter, which older Android versions require; getCount
		// includes it, so reaching it triggers the next page.
		listView.addFooterView(listView_footer);
		listView.setAdapter(logAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态改变时调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Acts only when scrolling stops with the last row, the footer, visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					listView_footer.setVisibility(View.VISIBLE);
					if (loadState == STATE_IDLE) {
						// loadState becomes STATE_LOAD at once, so further scroll stops do nothing
						// until a reply or the branch below sets it back.
						loadState = STATE_LOAD;

						// E.g. with totalPage 3, pages 1 and 2 request the next page. On page 3
						// the footer shows load_over, and with a single page its text is hidden.
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more
									.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							if (totalPage > 1) {
								listView_footer_more
										.setText(R.string.load_over);
							} else {
								listView_footer_more
										.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull refresh restarts from page 1 and replaces the rows on success.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

	/**
	 * 加载列表数据，首次进入使用
	 */
	private void loadListData() {
		// Serves the first load and the retries from the empty view and the adapter; it passes
		// progress_loading to the stack, where refresh passes 0.
		listType = INITLIST;
		pageIndex = 1;
		customStack.NetWorkStack(ListInfo, R.string.progress_loading);
	}

	/**
	 * 数据为空时切换显示，默认显示描述为“暂无数据!”
	 * 
	 * @param hasData
	 */
	private void setListDispaly(boolean hasData) {
		setListDispaly(hasData, "暂无数据!");
	}

	/**
	 * 数据为空时切换显示，并定义显示的描述文本
	 * 
	 * @param hasData
	 * @param textstr
	 *            描述文本
	 */
	private void setListDispaly(boolean hasData, String textstr) {
		// Showing the list also removes the empty view's click listener, so a tap there cannot
		// start a reload.
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		} else {
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			listnotdatabox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadListData();
				}
			});
		}
	}

	/**
	 * 进行刷新，包括刷新和加载下一页
	 */
	private void refresh() {
		// Without a connection nothing is queued and only the open_net message is shown.
		if (NetWork.haveNetworkConnection(this))// 判断网络是否打开正常
		{
			customStack.NetWorkStack(ListInfo, 0);// 自定义堆栈进行数据加载
		} else {
			showText(R.string.open_net, false);
		}
	}

}
