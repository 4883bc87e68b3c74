/*
 * Shows a paged list of recommended workers, or of companies when the "vt" extra is 2, fetched
 * from the "worder_list" request with the "id" extra as did_id. Network work runs in run() on a
 * new background Thread, which stores the reply in the shared data field and posts its state to
 * handler. handler runs on the UI thread, updates the list, footer and pull-to-refresh header
 * according to listType, and resets loadState. Scrolling to the bottom fetches the next page, and
 * pulling down restarts from page 1.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.adapter.CUMasterAdapter;
import com.galdevex.bean.CUMasterInfo;
import com.galdevex.bean.DataInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.RefreshListView;

import java.util.ArrayList;

public class CUMasterListActivity extends BaseActivity {
	private ImageButton backBtn;
	private Button sureBtn;

	/**
	 * currType picks both the request made in run() and the branch handler takes; it stays
	 * ListInfo here. did comes from the "id" extra.
	 */
	private int currType = 0, did, listType, Uid;

	private ArrayList<CUMasterInfo> CUMasterInfoList = new ArrayList<CUMasterInfo>();
	private CUMasterInfo _CUMasterInfo = new CUMasterInfo();

	private TextView titleTxt;
	/**
	 * pageIndex is the 1-based page being requested, and totalPage is recomputed from each
	 * successful reply. viewType comes from the "vt" extra; it is sent as is_company and chooses
	 * the title.
	 */
	private int pageIndex = 1, pageSize = 10, totalPage, viewType = 0;
	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private CUMasterAdapter masterListAdapter;

	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	static final int STATE_IDLE = 1;
	static final int STATE_LOAD = 2;
	/**
	 * STATE_LOAD marks a load-more request in flight, so further bottom-of-list scroll events
	 * start no second request until handler sets STATE_IDLE again.
	 */
	private int loadState;
	private static final int ListInfo = 0;
	private static final int INITLIST = 1;
	/**
	 * Written by run() on the worker thread and read in handleMessage. The assignment happens
	 * before sendEmptyMessage, so the handler sees the finished reply.
	 */
	private DataInfo data;
	/**
	 * A Handler built without a Looper binds to the creating thread's Looper, here the UI thread,
	 * so views may be touched inside it. msg.what carries data.getState(), where 0 means failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == ListInfo) {
				if (msg.what == 0) {
					showText(data.getMessage());
					// A failed refresh still closes the pull-to-refresh header and stamps the
					// time, so the header does not stay in its loading state.
					if (listType == REFRESH) {
						listView.onRefreshComplete(getString(R.string.refresh_update_time)
								+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					} else if (listType == LOADMORE) {// 失败的页下次再取
						pageIndex -= 1;
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						loadState = STATE_IDLE;
					}
				} else {
					// On success the message text holds a count, and StringUnit.getSize turns that
					// count into a page count using pageSize.
					totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
					CUMasterInfoList.clear();
					// The parsed result replaces the field, so CUMasterInfoList holds only the
					// latest page, not all the rows shown.
					CUMasterInfoList = JsonData.getMasterInfos(
							CUMasterListActivity.this, data.getData());
					if (msg.what == 0) {
						if (listType == INITLIST) {
							if (loading != null) {
								loading.dismiss();
							}
							masterListAdapter.addInfoList(CUMasterInfoList,
									1);
						}
						if (data != null) {
							String getmsg = data.getMessage();
							if (!StringUnit.isNullOrEmpty(getmsg)) {

								showText(getmsg);
							} else {
								showText("没有数据！");
							}
						}
					} else {
						switch (listType) {
						case INITLIST:
							if (loading != null) {
								loading.dismiss();
							}
							loadState = STATE_IDLE;
							masterListAdapter.addInfoList(CUMasterInfoList,
									1);
							break;
						case REFRESH:
							listView.onRefreshComplete(getString(R.string.refresh_update_time)
									+ DateUnit
											.getCurrtentTime(DateUnit.TIMEFORMAT));
							// A refresh restarts at page 1, so the view jumps back to the top.
							listView.setSelection(0);
							masterListAdapter.addInfoList(CUMasterInfoList,
									1);
							loadState = STATE_IDLE;
							break;
						case LOADMORE:
							listView_footer_more.setText(R.string.load_more);
							listView_footer_ProgressBar.setVisibility(View.GONE);
							// Load-more passes flag 0, while the initial load and refresh pass 1.
							masterListAdapter.addInfoList(CUMasterInfoList,
									0);
							loadState = STATE_IDLE;
							break;
						default:
							break;
						}
					}
				}
			} else {
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					showText(R.string.send_code_success);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_master_list_layout);
		setView();
		initListView();
		loadListData();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);

		// If the extra is missing, viewType keeps its default of 0.
		viewType = getIntent().getIntExtra("vt", viewType);
		titleTxt.setText("推荐师傅");
		if(viewType==2)
			titleTxt.setText("推荐企业");

		did = getIntent().getIntExtra("id", 0);
		listView = (RefreshListView) findViewById(R.id.data_listview);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		switch (currType) {
		case ListInfo:
			// The request parameters are flat key/value pairs, ordered key first.
			String[] values = { "now_page", pageIndex + "",
					"page_num",pageSize + "",
					"did_id", did + "", "level", "1", "orders_num", "1",
					"success_orders_num", "1","is_company",viewType+"" };
			data = RequestUrl.common(this, "worder_list", values);
			// On a failed reply whose message contains the timeout text, the code logs in again
			// with the stored credentials and retries once if login succeeds. The state of
			// whichever call ran last goes to the handler.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "worder_list", values);
				}
			}
			break;
		default:
			break;

		}
		handler.sendEmptyMessage(data.getState());
	}

	private void loadListData() {
		listType = INITLIST;
		loadData(R.string.progress_loading);
	}

	/**
	 * 刷新数据
	 * 
	 */
	private void refresh() {
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(CUMasterListActivity.this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}

	/**
	 * 初始化ListView
	 * 
	 */
	private void initListView() {

		listView_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		// getDimension returns pixels, already scaled for screen density.
		float pxdp = getResources().getDimension(R.dimen.space_size80);

		masterListAdapter = new CUMasterAdapter(this, pxdp,
				new OnMyClickListener() {

					@Override
					public Boolean onMyClick(String text) {
						// Returns true only for non-empty text, after showing it and reloading the
						// list from the start.
						Boolean shown = false;
						if (!StringUnit.isEmpty(text)) {
							showText(text);
							loadListData();
							shown = true;
						}
						return shown;
					}
				}, new OnMyItemClickListeners() {

					@Override
					public void onMyItemClick(int type, Bundle bundle) {
						int uid = bundle.getInt("uid");
						boolean hasOrder = false;
						for (CUMasterInfo info : CUMasterInfoList) {
						}
						if (!hasOrder) {
							showText("选择项出错了，请重新选择订单！!");
						} else {
							Uid = uid;
						}
					}
				});
		listView.addFooterView(listView_footer);
		listView.setAdapter(masterListAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// The footer is the last row, so last visible position == count - 1 means the
				// footer is on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) { // 说明滚动到底部
					listView_footer.setVisibility(View.VISIBLE);
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						// Example: with totalPage 3 and pageIndex 2, pageIndex becomes 3 and page
						// 3 is fetched; at pageIndex 3 nothing more is fetched. Before any
						// successful reply totalPage is 0, so no load starts.
						if (pageIndex < totalPage) {
							pageIndex += 1;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							// "Load over" is shown only when there was more than one page; with a
							// single page the footer text is hidden.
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Both scroll callbacks are passed on to RefreshListView so its own scroll
				// handling still runs.
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

		});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the reply go through the REFRESH branch of handler,
				// which replaces the list with flag 1.
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

}
