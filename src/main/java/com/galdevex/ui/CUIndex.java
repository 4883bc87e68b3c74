/*
 * Shows a paged, pull-to-refresh list of orders the user can quote on, with a scrolling notice
 * above it, and lets the user quote, quote at the order's price or open order details. Each
 * request goes through customStack. Its handler stores the request kind in currType and calls
 * loadData. Then run performs the call for that kind into the shared data field, and handler
 * applies the result to the views by the same currType. listType and loadState decide whether a
 * list response replaces or extends OrderInfoList, and limit scroll loading to one request at a
 * time.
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

import com.galdevex.adapter.TaskAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.MyAdapterOperateListener;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.unit.CustomStack;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.AutoScrollTextView;
import com.galdevex.widget.MyDialogAlert;
import com.galdevex.widget.RefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUIndex extends BaseActivity {
	/**
	 * How a GetList response is merged: INITLIST and REFRESH replace the orders, LOADMORE appends
	 * the next page to them.
	 */
	private static final int INITLIST = 1;// 载入列表
	private static final int REFRESH = 2;// 刷新
	private static final int LOADMORE = 3;// 加载更多

	/**
	 * Gate for paging: while loadState is STATE_LOAD, further scroll-to-bottom events request
	 * nothing until a response sets it back to STATE_IDLE.
	 */
	private static final int STATE_IDLE = 1;// 空闲状态
	private static final int STATE_LOAD = 2;// 加载状态

	private ImageButton back;
	private Button sure;
	private TextView title;
	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private int loadState;
	private int listType;

	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;
	private TextView listnotdatatext;

	private LinearLayout lineAreaList;

	private AutoScrollTextView notice;
	private LinearLayout noticebox;

	/**
	 * Request kinds kept in currType; run and handler both switch on it, so it must still hold the
	 * kind of the request whose response is being handled. FreeTime means none is active.
	 */
	private final int FreeTime = -1;

	private final int GetList = 0;
	private final int SaveInfo = 1;
	private final int Notice = 2;

	private int currType = FreeTime;

	private TaskAdapter orderAdapter;
	private ArrayList<OrderInfo> OrderInfoList = new ArrayList<OrderInfo>();
	private OrderInfo _OrderInfo = new OrderInfo();

	/**
	 * Order id sent by the direct-quote request, set from the tapped item before that request
	 * starts.
	 */
	private int dataId;

	/**
	 * Last response, written by run and read by handler; its state becomes the message code, 0
	 * meaning failure, and its message and data carry text, a count or JSON.
	 */
	private DataInfo data = new DataInfo();

	/**
	 * pageIndex is the 1-based page last requested; totalPage is recomputed from the count
	 * returned with each list response.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	private int totalPage = 0;

	/**
	 * Result handed to the caller on back or exit; becomes RESULT_OK once a quote succeeds here or
	 * a launched screen returns RESULT_OK.
	 */
	private int isResult = RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing 0 means a user whose verification is under review is not prompted at launch;
		// only unverified users see the dialog.
		checkAudit(0);

		setContentView(R.layout.cuindex_layout);
		setView();

		initListView();

		// Both the list and the notice requests go through customStack, which records each kind in
		// currType before loading.
		loadListData();

		// 加载顶部通知
		customStack.NetWorkStack(Notice, 0);

	}

	/**
	 * 检查，认证
	 */
	private boolean checkAudit(int typeID) {
		// Status 4 triggers a reload of the user, location and amount records from the local
		// database, so the status checked below may differ from the cached one.
		boolean result = true;
		if (userInfo.getStatus() == 4) {
			userInfo = DBOperation.getUserInfo(this);
			userLocation = DBOperation.getUserLocation(this);
			userAmount = DBOperation.getUserAmount(this);
		}

		// Statuses 1 and 4 block with a prompt leading to the verification screen; status 2 blocks
		// only when typeID is non-zero; any other status passes. For example a status 2 user gets
		// true from onCreate's call but false when quoting.
		switch (userInfo.getStatus()) {
		case 1:
		case 4:
			new MyDialogAlert(this, "身份认证", "您的身份尚未认证，请先认证！", new OnMyClickListener() {
				@Override
				public Boolean onMyClick(String text) {
					Intent intent = new Intent(CUIndex.this, CUAuthenticationActivity.class);
					startActivity(intent);
					return null;
				}
			}).show();
			result = false;
			break;
		case 2:
			if (typeID != 0) {
				new MyDialogAlert(this, "身份认证", "您提交的身份认证，管理员正在审核，请耐心等待！", new OnMyClickListener() {
					@Override
					public Boolean onMyClick(String text) {
						return null;
					}
				}).show();
				result = false;
			}
			break;
		default:
			break;
		}
		return result;

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_layout_back:
			// Returns the result gathered so far before closing, as onBackPressed does.
			setResult(isResult);
			finish();
			break;

		case R.id.top_layout_sure:
			intent = new Intent(CUIndex.this, CUMain.class);
			intent.putExtra("tabID", "订单");
			// Other activities are finished before the main screen opens on its order tab.
			ManagerActivity.getAppManager().finishOtherAcitvity();
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置view
	 */
	private void setView() {
		back = (ImageButton) findViewById(R.id.top_layout_back);
		back.setOnClickListener(this);

		sure = (Button) findViewById(R.id.top_layout_sure);
		title = (TextView) findViewById(R.id.top_layout_title);
		// The top-right button loses its background and serves as a text button for managing
		// orders.
		sure.setBackgroundResource(0);
		sure.setText("管理订单");
		sure.setVisibility(View.VISIBLE);
		sure.setOnClickListener(this);

		title.setText("订单报价");

		// 空数据以及无网络
		listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);

		// 通知放这里
		notice = (AutoScrollTextView) findViewById(R.id.notice);
		noticebox = (LinearLayout) findViewById(R.id.noticebox);

	}

	/**
	 * 列表初始化
	 */
	private void initListView() {

		// 获得listview
		listView = (RefreshListView) findViewById(R.id.order_layout_listview);

		// The header takes position 0 and the footer the last position, so the scroll check below
		// compares positions that include both.
		View header = CUIndex.this.getLayoutInflater().inflate(R.layout.cutask_item_top, null);
		listView.addHeaderView(header);

		// 绑定底部
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);

		// 绑定适配器
		float pxdp = getResources().getDimension(R.dimen.space_size100);

		// First listener: the adapter reports a request result text; a non-empty text is shown and
		// the list reloaded.
		orderAdapter = new TaskAdapter(CUIndex.this, pxdp, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String text) {
				// 请求返回
				if (!StringUnit.isEmpty(text)) {
					showText(text);
					loadListData();
				}
				return false;
			}
		}, new OnMyItemClickListeners() {

			@Override
			public void onMyItemClick(int id, Bundle value) {
				// The adapter passes the action type and order id; the order is looked up in the
				// current list so later steps use the full OrderInfo.
				int type = value.getInt("type");
				int _orderId = value.getInt("orderID");

				// 找到对应的对象
				boolean hasOrder = false;
				for (OrderInfo oInfo : OrderInfoList) {
					if (oInfo.getId() == _orderId) {
						_OrderInfo = oInfo;
						_orderId = _OrderInfo.getId();
						hasOrder = true;
						break;
					}
				}
				// An id not found in OrderInfoList aborts with a message and leaves the previous
				// selection unchanged.
				if (!hasOrder) {
					showText("选择项出错了，请重新选择订单！!", false);
				} else {

					// dataId and _OrderInfo are read later by run when a direct quote is sent.
					dataId = _orderId;

					// The action type doubles as the request code, so onActivityResult sees 1, 3
					// or 5.
					if (type == 1) {
						if (checkAudit(1)) {
							// 报价
							Intent intent = new Intent(CUIndex.this, CUQuoteActivity.class);
							intent.putExtra("OrderInfo", _OrderInfo);
							startActivityForResult(intent, type);
						}
					} else if (type == 2) {
						// A direct quote opens no screen and sends the order's own biz price,
						// showing the submitting progress text.
						if (checkAudit(1)) {
							// 直接报价
							customStack.NetWorkStack(SaveInfo, R.string.progress_submiting);
						}
					} else if (type == 3) {
						if (checkAudit(1)) {
							// 带订单价格报价
							Intent intent = new Intent(CUIndex.this, CUQuoteActivity.class);
							intent.putExtra("OrderInfo", _OrderInfo);
							intent.putExtra("price", _OrderInfo.getBizPrice());
							startActivityForResult(intent, type);
						}
					} else if (type == 5) {
						// 订单详情
						int isOverOver = value.getInt("isOverOver", 0); // 标记是否接过的单

						// Example: status 2 with isOverOver 1 opens the order detail for a result;
						// status 3 with isOverOver 1 opens it without; status 3 with isOverOver 0
						// only shows a message; status 1, or status 2 without the flag, opens the
						// task detail.
						int status = _OrderInfo.getStatus();

						if (status == 2 && isOverOver == 1) {
							// 已接的单，弹出详情并等待结果
							Intent intent = new Intent(CUIndex.this, CUOrderDetailActivity.class);
							intent.putExtra("orderID", _OrderInfo.getId());
							startActivityForResult(intent, type);
						} else if (status > 2 && isOverOver == 1) {
							// 直接弹出详情
							Intent intent = new Intent(CUIndex.this, CUOrderDetailActivity.class);
							intent.putExtra("orderID", _OrderInfo.getId());
							startActivity(intent);
						} else if (status > 2 && isOverOver != 1) {
							showText("提示", "其它师傅已接单，请再接再厉，期望下次合作。");
						} else {
							Intent intent = new Intent(CUIndex.this, CUTaskDetailActivity.class);
							intent.putExtra("OrderInfo", _OrderInfo);
							startActivityForResult(intent, type);
						}
					}
				}

			}
		}, new MyAdapterOperateListener() {

			@Override
			public void onAdapterOperate(int type) {
			}
		});

		// 增加底部
		listView.addFooterView(listView_footer);

		// 设置adapter
		listView.setAdapter(orderAdapter);
		// 滚动监听，判断加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded to the RefreshListView so its pull-to-refresh tracking keeps working
				// alongside paging.
				listView.onScrollStateChanged(view, scrollState);

				// 判断滚动到底部
				if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1)) {
					// Reached only when scrolling stopped with the last row, the footer, visible.
					listView_footer.setVisibility(View.VISIBLE);
					// Only an idle state may start a page load, so repeated stops at the bottom do
					// not send duplicate requests.
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;

						// Example: with totalPage 3 and pageIndex 1 page 2 is requested; at
						// pageIndex 3 nothing is requested and the footer says loading is over, or
						// hides its text when there is a single page.
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);
							listType = CUIndex.LOADMORE;
							loadState = CUIndex.STATE_LOAD;
							refresh();
						} else {
							loadState = CUIndex.STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							if (totalPage > 1) {
								listView_footer_more.setText(R.string.load_over);
							} else {
								listView_footer_more.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		// 下拉刷新
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page one and replaces the list when the response
				// arrives.
				listType = CUIndex.REFRESH;
				pageIndex = 1;
				refresh();
			}
		});

	}

	private void refresh() {
		// The list request is only made with a network connection; otherwise a prompt to open the
		// network is shown.
		if (NetWork.haveNetworkConnection(CUIndex.this)) {
			customStack.NetWorkStack(GetList, 0);
		} else {
			showText(R.string.open_net, false);
		}
	}

	/**
	 * 显示空数据以及无网络
	 * 
	 * @param hasData
	 */
	private void setListDispaly(boolean hasData) {
		// Uses the default empty-data text.
		setListDispaly(hasData, "暂无数据！");
	}

	private void setListDispaly(boolean hasData, String textstr) {
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			// Removes the retry click so the hidden empty box no longer triggers a reload.
			listnotdatabox.setOnClickListener(null);

		} else {
			// The empty view replaces the list, and a tap on it reloads.
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);

			// 设置点击事件
			listnotdatabox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击重新加载
					loadListData();
				}
			});
		}

	}

	@Override
	public void run() {
		// Each kind sends its request and, on a session-timeout failure, logs in again with the
		// stored account and password, retrying only if that login returns state 1.
		switch (currType) {
		case GetList:
			// List parameters: page, page size, plus the service city and address held in
			// MyApplication.
			String[] values = { "pageIndex", "" + pageIndex, "pageSize", "" + pageSize, "cityID", "" + MyApplication.serviceCityID,"address",MyApplication.address };
			data = RequestUrl.common(this, RequestUrl.headServer, "orderToDolist", values, 0);

			// 会话超时则重新登录后再请求
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headServer, "orderToDolist", values, 0);
				}
			}
			break;

		case SaveInfo:{
			// The direct quote carries the selected order's biz price and the user's work address.
			String[] quoteValues = { "orderid", dataId + "", "userTel", userInfo.getTel(), "userName", userInfo.getName(), "price", _OrderInfo.getBizPrice() + "", "userAddress",
					userLocation.getWorkAddress(), "text", "直接报价" };
			data = RequestUrl.common(this, RequestUrl.headServer, "addQuote", quoteValues, 0);

			// 会话超时则重新登录后再请求
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, RequestUrl.headServer, "addQuote", quoteValues, 0);
				}
			}
			break;
		}
		case Notice: {
			String[] noticeValues = { "appType", "masterfurn" };
			data = RequestUrl.common(this, "getadscontent", noticeValues);

			// 会话超时则重新登录后再请求
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				// The notice re-login passes 0 instead of the user's flag.
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 0);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "getadscontent", noticeValues);
				}
			}
			break;
		}
		default:
			break;
		}

		// The response state becomes msg.what, so handler treats 0 as failure and any other value
		// as success.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			String getmsg;
			// Dispatches on currType, which still names the kind of the request that just
			// finished.
			switch (currType) {

			case GetList:
				// 清空，状态更新
				currType = FreeTime;
				// Marks customStack idle again, matching currType.
				customStack.NetWorkStackUpState(FreeTime);

				// 加载更多失败：已加载的订单留在列表中，页码退回，可再次加载
				if (msg.what == 0 && listType == CUIndex.LOADMORE) {
					// pageIndex goes back to the page already shown, for example 3 back to 2, so
					// the next scroll to the bottom retries it.
					pageIndex--;
					loadState = CUIndex.STATE_IDLE;
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					showText(data.getMessage(), false);
					break;
				}

				// 总页数
				totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);

				ArrayList<OrderInfo> tempList = JsonData.getOrderTaskInfos(CUIndex.this, data.getData());

				// Failure path: only INITLIST replaces the list, with whatever was parsed; the
				// pull-to-refresh header is closed and the empty view shown.
				if (msg.what == 0) {
					if (listType == CUIndex.INITLIST) {
						if (loading != null) {
							loading.dismiss();
						}
						// 清理历史数据
						OrderInfoList.clear();
						OrderInfoList = tempList;
						orderAdapter.addInfoList(OrderInfoList, true);
					}

					listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);

					String textstr = "您所选区域还没有可接的订单";
					if (data != null) {
						getmsg = data.getMessage();
						if (!StringUnit.isNullOrEmpty(getmsg)) {
							// A message without the not-found text is shown as the empty text;
							// otherwise the default area message stays.
							if (getmsg.indexOf("没有找到") == -1) {
								textstr = getmsg;
								setListDispaly(false, textstr);
								return;
							}
						}
					}

					// 显示空数据以及无网络
					setListDispaly(false, textstr);
				} else {
					// Success: the list is shown, then merged according to listType.
					setListDispaly(true);
					switch (listType) {
					case CUIndex.INITLIST: {
						if (loading != null) {
							loading.dismiss();
						}
						// 清理历史数据
						loadState = CUIndex.STATE_IDLE;
						OrderInfoList.clear();
						OrderInfoList = tempList;
						orderAdapter.addInfoList(OrderInfoList, true);
						break;
					}
					case CUIndex.REFRESH: {
						listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						// 清理历史数据
						OrderInfoList.clear();
						OrderInfoList = tempList;
						orderAdapter.addInfoList(OrderInfoList, true);
						loadState = CUIndex.STATE_IDLE;
						break;
					}
					case CUIndex.LOADMORE: {
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						// Load more appends the new page to the existing orders and passes false
						// to the adapter, while the replacing paths pass true.
						OrderInfoList.addAll(tempList);
						orderAdapter.addInfoList(OrderInfoList, false);
						loadState = CUIndex.STATE_IDLE;
						break;
					}
					default:
						break;
					}
				}

				break;

			case SaveInfo:
				currType = FreeTime;
				customStack.NetWorkStackUpState(FreeTime);
				if (msg.what == 0) {
					// 显示错误信息
					showText(data.getMessage(), false);
					break;
				} else {

					// A successful quote makes RESULT_OK the result even if the user leaves at
					// once.
					isResult = RESULT_OK;
					// 定义回调
					setResult(isResult);

					// The message is shown, then the list reloads with 0 in place of the loading
					// text resource.
					showText(data.getMessage(), false);

					// 重新加载列表
					loadListData(0);

				}
				// 成功时继续执行 Notice 分支
			case Notice:

				// After a quote succeeds, the fall-through parses the addQuote response data here;
				// if it is not a JSON array, the exception is caught and the notice is left as it
				// was.
				currType = FreeTime;
				customStack.NetWorkStackUpState(FreeTime);

				try {
					JSONArray jsonArray = new JSONArray(data.getData());
					JSONObject json;
					// Only the first element's content is used; an empty array leaves the notice
					// box as it was, while empty content hides it.
					if (jsonArray.length() > 0) {
						json = jsonArray.getJSONObject(0);
						String content = "";
						if (json.has("content")) {// 内容
							content = json.getString("content");
						}
						if (!StringUnit.isNullOrEmpty(content)) {
							noticebox.setVisibility(View.VISIBLE);

							notice.setText(content);
							notice.init(getWindowManager());
							notice.startScroll();
							notice.OpenCliceListener();

						} else {
							noticebox.setVisibility(View.GONE);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Handler for customStack: it reads the request kind from cType and an info value, an int when
	 * what is 0 and a String otherwise, stores the kind in currType and passes info to loadData.
	 */
	CustomStack customStack = new CustomStack(new Handler() {

		public void handleMessage(Message msg) {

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
	 * 加载列表的数据
	 */
	private void loadListData() {
		// INITLIST makes the response replace the list; the loading text is shown while waiting.
		// pageIndex is not reset here.
		listType = CUIndex.INITLIST;
		customStack.NetWorkStack(GetList, R.string.progress_loading);
	}

	/**
	 * 加载列表的数据
	 */
	private void loadListData(int rid) {
		// Same as above with a caller-chosen progress resource; 0 is used after a quote or a
		// detail result.
		listType = CUIndex.INITLIST;
		customStack.NetWorkStack(GetList, rid);
	}

	@Override
	public void onBackPressed() {
		// Hands isResult back so the caller learns whether anything was quoted here.
		setResult(isResult);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are the item action types: 1 and 3 are the quote screens, 5 the order or
		// task detail.
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
				loadListData();
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
				loadListData();
			}
		} else if (requestCode == 5) {
			// 刷新本地数据并重新加载列表
			if (resultCode == RESULT_OK) {
				isResult = RESULT_OK;
				// For details the adapter refreshes its local database information before the list
				// reloads with 0.
				orderAdapter.getDBinfo();
				loadListData(0);
			}
		}

	}
}
