/*
 * Shows the user's notification messages in a paged list with pull-to-refresh and
 * scroll-to-load-more. Requests run on a worker thread through run(), which stores the reply in
 * the shared data field and posts its state to handler. On the main thread, handler reads data
 * together with currType and listType to decide whether to replace the list, append to it, or show
 * the empty placeholder. pageIndex, totalPage and loadState control paging, and loadState blocks a
 * second load-more while one is in flight. A state-1 list reply also carries unread counts, which
 * are saved to preferences and reported to the host activity.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.adapter.CUMessageAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.MessageModel;
import com.galdevex.imp.MyAdapterOperateListener;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.RefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 消息界面

public class CUMessage extends BaseFragment {
	/**
	 * Holds the rows given to the adapter. Initial and refresh replies replace it with the parsed
	 * list, and load-more replies append to it.
	 */
	private ArrayList<MessageModel> modelList = new ArrayList<MessageModel>();
	private CUMessageAdapter messageAdapter;
	private MessageModel _MessageModel = new MessageModel();

	private SharedPreferences preferences;

	// Object对象
	private DataInfo data = new DataInfo();

	private Button sureBtn;

	private TextView titleTxt;
	private ImageButton backBtn;

	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;

	private LinearLayout listnotdata;
	private TextView listnotdatatext;

	/**
	 * Sent with every list request and used to turn the total record count into totalPage.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	/**
	 * STATE_LOAD is set when scroll paging starts and handler sets it back to STATE_IDLE, so
	 * repeated idle scroll events at the bottom cannot request the same page twice.
	 */
	private int loadState; // 加载更多--判断当前状态
	private int totalPage = 0; // 加载更多
	private int provinceID = 0;

	/**
	 * Chooses how handler merges a reply: INITLIST and REFRESH replace the rows, LOADMORE appends
	 * them.
	 */
	private int listType; // 当前列表类型
	private static final int INITLIST = 1; // 分页--初始化数据
	private static final int REFRESH = 2; // 分页--刷新最新数据
	private static final int LOADMORE = 3; // 分页--加载更多数据

	private static final int STATE_IDLE = 1; // 当前状态--闲置
	private static final int STATE_LOAD = 2; // 当前状态--加载更多

	/**
	 * currType selects both the request that run() sends and the branch handler takes; handler
	 * resets GetCount back to GetList after its reply.
	 */
	private static final int GetList = 0;
	private static final int GetCount = 1;
	private int currType = GetList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, and isNewView records whether it was
		// just built so one-time setup is not repeated.
		if (view == null) {
			isNewView = true;
			view = inflater.inflate(R.layout.cu_message_layout, null, false);
		} else {
			isNewView = false;
		}
		// A reused view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setView();
		// The adapter, footer and listeners are set up only for a fresh view, so they are not
		// added a second time to a reused list.
		if (isNewView) {
			initListView();
		}
		// 默认显示第一页内容
		loadListData(GetList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 单击事件
		case R.id.top_layout_back: // 标题---返回
			Intent intent = new Intent(activity, ChatActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		backBtn.setVisibility(View.GONE);

		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("通知信息");

		// 列表为空时显示
		listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
		listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
	}

	// 初始化列表
	private void initListView() {
		listView = (RefreshListView) findViewById(R.id.message_listview_layout);

		listView_footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);

		// Passed to the adapter as a pixel size read from a dimension resource.
		float pxdp = this.getResources().getDimension(R.dimen.space_size100);
		// 初始化adapter
		messageAdapter = new CUMessageAdapter(activity, pxdp, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String text) {
				// When the adapter reports non-empty text, the text is shown and the list is
				// reloaded from page 1.
				if (!StringUnit.isEmpty(text)) {
					showText(text);
					// 刷新列表
					loadListData();
				}
				return false;
			}
		}, new OnMyItemClickListeners() {
			@Override
			public void onMyItemClick(int id, Bundle value) {

			}
		}, new MyAdapterOperateListener() {
			@Override
			public void onAdapterOperate(int type) {
			}
		});

		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(listView_footer);
		listView.setAdapter(messageAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are forwarded so RefreshListView's own pull-to-refresh handling
				// still runs while this listener is installed.
				listView.onScrollStateChanged(view, scrollState);
				// Fires only when scrolling stops with the last row visible; getCount includes the
				// footer, so that row is the footer.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE); // 显示listView底部
					// 从而实现滚动分页
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						// Example: with pageIndex 2 and totalPage 3, page 3 is requested; on the
						// next scroll, pageIndex 3 is not below 3, so the footer shows load_over
						// instead.
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);

							listType = LOADMORE; // 加载更多
							loadState = STATE_LOAD; // 加载更多
							refresh(); // 加载数据
						} else {
							loadState = STATE_IDLE; // 不加载数据了
							listView_footer_ProgressBar.setVisibility(View.GONE);// 进度条隐藏
							// A single page has nothing more to load, so the footer text is hidden
							// instead of saying loading is over.
							if (totalPage > 1) {
								listView_footer_more.setText(R.string.load_over);
							} else {
								listView_footer_more.setVisibility(View.GONE);// 加载更多，隐藏字符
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

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listType = REFRESH;// 刷新
				// Refresh calls refresh() directly rather than going through loadData.
				pageIndex = 1;// 页码初始化为 1
				refresh(); // 加载数据
			}
		});
	}

	// 刷新
	private void refresh() {
		// Without a connection only a prompt is shown, so no request is made and handler receives
		// no message.
		if (NetWork.haveNetworkConnection(activity)) {
			// 创建网络线程加载数据
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net, false); // 网络提示
		}
	}

	private void setListDispaly(boolean hasData) {
		setListDispaly(hasData, "暂无数据！");
	}

	// 列表显示
	private void setListDispaly(boolean hasData, String textstr) {
		if (hasData) {
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
		}
	}

	private void updateReadCount() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "msg_refresh");
		// Tells the host activity, with an empty tab id and type msg_refresh, that unread counts
		// may have changed.
		ftaListener.onFragmentToActivity("", bundle);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// 以下移至主线程
			if (isAdded()) {
				if (currType == GetList) {
					// On the list path the message field carries the total record count used to
					// compute the page count.
					int allRecord = StringUnit.toInt(data.getMessage());
					totalPage = StringUnit.getSize(allRecord, pageSize); // 总页数
					int allcount = 0;
					String list = data.getData();

					// With state 1 the data field is a JSON object whose list, countmsg and
					// countactive entries are read; otherwise data is parsed as the list itself.
					if (msg.what == 1) { // 更新提示数量
						try {
							JSONObject jsonobj = new JSONObject(data.getData());
							list = jsonobj.getString("list");
							String countmsg = jsonobj.getString("countmsg");
							String countactive = jsonobj.getString("countactive");
							if (StringUnit.isNumeric(countmsg)) {
								allcount = Integer.parseInt(countmsg);
								SharedPreferUnit.setPrefer(activity, "handler_message", "all_message", allcount);
							}
							if (StringUnit.isNumeric(countactive)) {
								allcount = Integer.parseInt(countactive);
								SharedPreferUnit.setPrefer(activity, "handler_interactive", "all_message", allcount);
							}
						} catch (JSONException e) {
							// A malformed state-1 reply returns before the rows, footer or
							// loadState are touched.
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					ArrayList<MessageModel> tempList = JsonData.getMessageModels(activity, list);

					// The footer is hidden after every reply, and the scroll listener shows it
					// again at the bottom.
					listView_footer_more.setVisibility(View.GONE);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					listView_footer.setVisibility(View.GONE);

					// State 0 is a failed request; an initial load still puts whatever list was
					// parsed into the adapter, and the refresh indicator is closed.
					if (msg.what == 0) {
						if (listType == INITLIST) {
							modelList.clear();
							modelList = tempList;
							messageAdapter.addInfoList(modelList, true);
						}
						listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);

						if (data != null) {
							String getmsg = data.getMessage();
							// Any server message is shown except one containing "没有找到" (not
							// found), which gets only the empty-list placeholder below.
							if (!StringUnit.isNullOrEmpty(getmsg) && getmsg.indexOf("没有找到") == -1) {
								showText(getmsg, false);
							}
						}
						// a later page that fails leaves the pages already shown, and is asked again
						// on the next scroll
						if (listType != LOADMORE) {
							setListDispaly(false, "暂时还没有您的信息！");
						} else {
							// Example: if loading page 3 of 5 fails, totalPage becomes 3 and
							// pageIndex goes back to 2, so the next scroll asks for page 3 again.
							totalPage = pageIndex;
							pageIndex--;
						}
						loadState = STATE_IDLE;
					} else {
						// Any non-zero state counts as data to show.
						setListDispaly(true);

						switch (listType) {
						case INITLIST:
							if (loading != null) {
								loading.dismiss();
							}
							loadState = STATE_IDLE;
							modelList.clear();
							modelList = tempList;
							messageAdapter.addInfoList(modelList, true);
							break;
						case REFRESH:
							listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
							listView.setSelection(0);
							modelList.clear();
							modelList = tempList;
							messageAdapter.addInfoList(modelList, true);
							loadState = STATE_IDLE;
							break;
						case LOADMORE:
							listView_footer_more.setText(R.string.load_more);
							listView_footer_ProgressBar.setVisibility(View.GONE);
							modelList.addAll(tempList);
							// false tells the adapter this is an append, while the replacing
							// branches pass true.
							messageAdapter.addInfoList(modelList, false);
							loadState = STATE_IDLE;
							break;
						default:
							break;
						}
					}

					if (msg.what == 1) {
						updateReadCount();
					}
				} else if (currType == GetCount) {
					// A count reply switches the fragment back to list requests for the next call
					// to run().
					currType = GetList;
					if (msg.what == 0) {
						showText(data.getMessage(), false);
					} else { // 更新提示数量
						// Here the data field is the bare unread count, not JSON.
						if (StringUnit.isNumeric(data.getData())) {
							int allcount = Integer.parseInt(data.getData());
							SharedPreferUnit.setPrefer(activity, "handler_message", "all_message", allcount);
						}
					}

					// The host is told even when the count request failed.
					updateReadCount();
				}
			}
		}
	};

	@Override
	public void run() {
		// Runs on the worker thread. The reply is written to data, which handler reads once the
		// message arrives.
		switch (currType) {
		case GetList: {
			String[] values = new String[] { "pageIndex", pageIndex + "", "pageSize", pageSize + "" };
			data = RequestUrl.common(activity, "getmessagelist", values);
			// A failure whose message contains "超时" (timeout) triggers one re-login with the
			// stored credentials and one repeat of the request; if login fails, handler receives
			// the login reply instead.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) { // 超时重传
				data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(activity, "getmessagelist", values);
				}
			}
			break;
		}
		case GetCount: {
			// The count request sends the user id together with the location fields held by
			// MyApplication and application.
			String[] values = new String[] { "userID", userInfo.getUserId(), "lng", MyApplication.lng + "", "lat", MyApplication.lat + "", "cityID", MyApplication.cityID + "", "province", MyApplication.province, "city", MyApplication.city, "district", MyApplication.district, "street", MyApplication.street, "address", MyApplication.address, "derect", application.derect + "", "radius", application.radius + "" };
			data = RequestUrl.common(activity, "getmessagecount", values);
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) { // 超时重传
				data = RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(activity, "getmessagecount", values);
				}
			}
			break;
		}
		default:
			break;
		}
		// The reply state becomes msg.what, which handler treats as 0 for failure and 1 for a full
		// success.
		handler.sendEmptyMessage(data.getState());
	}

	// 刷新
	private void loadListData() {
		// INITLIST: the reply replaces the whole list with page 1.
		listType = INITLIST;// 初始化首页
		// Starts again from page 1 and passes the loading text resource to the base class's
		// loadData.
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

	// 刷新
	private void loadListData(int rid) {
		// Same as the variant above, except the caller chooses the id passed to loadData.
		listType = INITLIST;// 初始化首页
		pageIndex = 1;
		loadData(rid);
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityToFragment(String tabID, Bundle data) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
