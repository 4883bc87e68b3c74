/*
 * Searches needs by keyword and shows the results in a pull-to-refresh list that pages 15 rows at
 * a time. A search, a pull-down refresh or a scroll to the footer each sets listType and
 * pageIndex. run() then performs the request on a worker thread and posts the response state to
 * handler, which fills arrayList from the JSON rows and hands it to the adapter. loadState keeps a
 * second page load from starting while one is pending. totalPage is recomputed on each response
 * and limits how far scrolling can page.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.adapter.NeedsAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.NeedsInfo;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.RefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 说明：搜索
 */
public class SearchActivity extends BaseActivity {
	/**
	 * Request kinds stored in listType; handler uses them to decide which part of the UI to finish
	 * updating.
	 */
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;

	/**
	 * Values for loadState; STATE_LOAD blocks further load-more requests from the scroll listener
	 * until handler sets it back to STATE_IDLE.
	 */
	static final int STATE_IDLE = 1;
	static final int STATE_LOAD = 2;

	private EditText keywordsTxt;
	private Button sureBtn;
	private TextView titleTxt;
	private NeedsAdapter adapter;
	private RefreshListView listView;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private View listView_footer;
	private DataInfo dataInfo;
	private String keywords;
	private int loadState;
	private int listType;
	private ArrayList<NeedsInfo> arrayList = new ArrayList<NeedsInfo>();
	/**
	 * 1-based page number sent with each request; totalPage starts at 0, so scrolling to the end
	 * before any search only hides the footer text.
	 */
	private int pageIndex = 1;
	private int totalPage;
	/**
	 * Created on the main thread, so responses posted from run() on the worker thread are applied
	 * there; msg.what carries dataInfo.getState(), and 0 means failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 加载更多失败：已加载的结果留在列表中，页码退回，可再次加载
			if (msg.what == 0 && listType == LOADMORE) {
				pageIndex--;
				loadState = STATE_IDLE;
				listView_footer_more.setText(R.string.load_more);
				listView_footer_ProgressBar.setVisibility(View.GONE);
				showText(dataInfo.getMessage());
				return;
			}
			// The total count is read from the response message as an int and turned into a page
			// count for page size 15 by StringUnit.getSize.
			totalPage = StringUnit.getSize(StringUnit.toInt(dataInfo
					.getMessage()), 15);
			// The same list object is refilled for every response, so it holds only the latest
			// page.
			arrayList.clear();
			if (msg.what == 0) {
				if (listType == INITLIST) {
					if (loading != null)
						loading.dismiss();
					// Passing the just-cleared list empties the adapter after a failed first
					// search.
					adapter.addInfoList(arrayList, 1);
				} else if (listType == REFRESH) {
					listView.onRefreshComplete(getString(R.string.refresh_update_time)
							+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
				}
				showText(dataInfo.getMessage());
			} else {
				try {
					JSONArray rows = new JSONArray(dataInfo.getData());
					for (int i = 0; i < rows.length(); i++)
						arrayList.add((NeedsInfo) JsonData.convertJsonToModel(new NeedsInfo(), rows.getJSONObject(i)));
				} catch (JSONException e) {
				}
				// Flag 1 is passed for a first search or a refresh, and 0 for a further page.
				switch (listType) {
				case INITLIST:
					if (loading != null)
						loading.dismiss();
					loadState = STATE_IDLE;
					adapter.addInfoList(arrayList, 1);
					break;
				case REFRESH:
					listView.onRefreshComplete(getString(R.string.refresh_update_time)
							+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					// Jumps back to the top because a refresh restarts at page 1.
					listView.setSelection(0);
					adapter.addInfoList(arrayList, 1);
					loadState = STATE_IDLE;
					break;
				case LOADMORE:
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					adapter.addInfoList(arrayList, 0);
					loadState = STATE_IDLE;
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		setView();
		initListView();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		keywordsTxt = (EditText) findViewById(R.id.search_title_key);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText(R.string.search);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.search_title_sure:
			keywords = keywordsTxt.getText().toString();
			if (StringUnit.isEmpty(keywords))
				showText(R.string.key_null);
			else
				loadData();
			break;
		}
	}

	@Override
	public void run() {
		// Runs off the main thread and fetches page pageIndex, 15 rows, for keywords.
		dataInfo = RequestUrl.getKeyNeeds(this, pageIndex, 15, keywords);
		// A failed request whose message contains 超时 triggers one re-login with the stored
		// account; the search is repeated only if that login returns state 1.
		if (dataInfo.getState() == 0
				&& !StringUnit.isEmpty(dataInfo.getMessage())
				&& dataInfo.getMessage().contains("超时")) {
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(),
					userInfo.getPwd(), userInfo.getFlag());
			if (dataInfo.getState() == 1) {
				dataInfo = RequestUrl.getKeyNeeds(this, pageIndex, 15,
						keywords);
			}
		}
		// The final state, from the search or from a failed login, becomes msg.what.
		handler.sendEmptyMessage(dataInfo.getState());

	}

	private void initListView() {
		listView_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);

		listView = (RefreshListView) findViewById(R.id.search_layout_listview);

		adapter = new NeedsAdapter(this, 1, mScreenHeight);

		// Binds the empty list so the adapter has data before the first search.
		adapter.addInfoList(arrayList, 1);

		listView.addFooterView(listView_footer);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Fires when scrolling stops with the last item in view; getCount includes the
				// footer, so that item is the footer.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					listView_footer.setVisibility(View.VISIBLE);
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						// Example: with totalPage 3 and pageIndex 1, the page becomes 2 and a
						// load-more starts; at pageIndex 3 the else branch shows load_over
						// instead.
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
							if (totalPage > 1)
								listView_footer_more
										.setText(R.string.load_over);
							else
								listView_footer_more.setVisibility(View.GONE);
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
				listType = REFRESH;
				// A refresh always restarts from the first page with the current keywords.
				pageIndex = 1;
				refresh();
			}
		});
	}

	private void refresh() {
		// The worker thread runs this activity's run(); without a connection only a message is
		// shown.
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(this);
			thread.start();
		} else
			showText(R.string.open_net);
	}

	private void loadData() {
		// A new search resets to page 1 before calling the base class's loadData(int).
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

}
