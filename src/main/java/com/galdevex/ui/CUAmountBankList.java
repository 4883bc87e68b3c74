/*
 * Lists the user's payment accounts page by page in a pull-to-refresh list, and lets the user add
 * one through PayAccountView or pick one and return its id to the caller. Every load sets listType
 * and pageIndex first. run() then fetches the page named by pageIndex into the shared data field
 * and posts its state to handler. The handler turns data into rows and applies them according to
 * listType: it replaces the rows for the first load and a pull refresh, and appends them for a
 * next page. loadState stops scroll events from starting a second next-page load while one is
 * running.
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

import com.galdevex.adapter.CUAmountBankAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.PayAccountInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.RefreshListView;

import java.util.ArrayList;

public class CUAmountBankList extends BaseActivity {

	/**
	 * Values of listType; each one selects how handler applies the fetched page.
	 */
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private static final int INITLIST = 1;
	/**
	 * Values of loadState; while it is STATE_LOAD, the scroll listener starts no further next-page
	 * load.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;
	private static final int SaveInfo = 1;
	private static final int ListInfo = 0;
	private static final int GetInfo = 2;

	/**
	 * Request code for the PayAccountView launch, checked again in onActivityResult.
	 */
	private static final int STAR = 10;
	/**
	 * Written by run() and read by handler once its message arrives, so it always holds the last
	 * response.
	 */
	private DataInfo data = new DataInfo();
	private RefreshListView listView;
	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;
	private TextView listnotdatatext;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;

	private int listType;
	private int loadState;
	/**
	 * Never changed in this class, so run() always fetches the account list.
	 */
	private int currType = ListInfo;
	private ArrayList<PayAccountInfo> accountList = new ArrayList<PayAccountInfo>();
	private CUAmountBankAdapter accountAdapter;

	private PayAccountInfo _CUAmountBankInfo = new PayAccountInfo();

	private Button btn_add;
	/**
	 * pageIndex starts at 1; totalPage is recomputed from every response in handler.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	private int totalPage = 0;
	private int type = 0;

	/**
	 * Result code for the caller: 0 (RESULT_CANCELED) until an account is selected, after which
	 * backIntent carries that account's id under bankid.
	 */
	private int isResult = 0;
	private Intent backIntent = new Intent();

	private TextView titleTxt;
	private ImageButton backBtn;
	private Button sureBtn;
	private int dataId;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cu_amount_bank_layout);

		setView();
		initListView();
		loadListData();
	}

	/**
	 * 设置view
	 */
	private void setView() {
		this.backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		this.sureBtn = (Button) findViewById(R.id.top_layout_sure);
		this.titleTxt = (TextView) findViewById(R.id.top_layout_title);

		// Keeps 0 when the caller passes no type; the same value goes to the adapter, and a value
		// of 1 hides the add button.
		type = getIntent().getIntExtra("type", type);

		titleTxt.setText("付款账户");
		btn_add = (Button) findViewById(R.id.btn_add);
		listView = (RefreshListView) findViewById(R.id.data_listview);
		if (type == 1) {
			btn_add.setVisibility(View.GONE);
		}
		this.listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
		this.listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
		this.listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult, backIntent);
			finish();
			break;

		case R.id.btn_add:
			Intent intent = new Intent(this, PayAccountView.class);

			startActivityForResult(intent, STAR);
			break;
		}
	}

	@Override
	public void run() {

		// 获取列表
		if (currType == ListInfo) {
			// The server pages by pageIndex and pageSize, so a load sees only the page that
			// pageIndex names when run() executes.
			String[] values = { "pageIndex", "" + pageIndex, "pageSize",
					"" + pageSize };
			data = RequestUrl.common(this, "PayAccountList", values);

			// A failure whose message contains the timeout text triggers one re-login with the
			// stored credentials; the list request is retried once, and only if that login
			// succeeds, while any other outcome is posted as it is.
			if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {

				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "PayAccountList", values);
				}
			}
		}
		// The response state becomes msg.what: 0 selects handler's failure branch and any other
		// value its success branch.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * 初始化列表设置
	 */
	private void initListView() {
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		
		float pxdp = getResources().getDimension(R.dimen.space_size80);

		accountAdapter = new CUAmountBankAdapter(this, pxdp , new OnMyClickListener() {

			@Override
			public Boolean onMyClick(String value) {
				if (!StringUnit.isEmpty(value)) {
					showText(value);
					loadListData();
				}
				return false;
			}
		}, new OnMyItemClickListeners() {

			@Override
			public void onMyItemClick(int accountId, Bundle bundle) {
				boolean isSelect = bundle.getBoolean("isSelect");
				dataId = accountId;
				if (isSelect) {
					isResult = RESULT_OK;
					backIntent.putExtra("bankid", accountId);
					setResult(isResult, backIntent);
					finish();
				}
			}
		}, type);

		listView.addFooterView(listView_footer);
		listView.setAdapter(accountAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				listView.onScrollStateChanged(view, scrollState);

				// getCount includes the footer row, so this fires when the footer is the last
				// visible row after scrolling stops.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);

					// loadState becomes STATE_LOAD here and goes back to idle at once when no page
					// is left, so only a real fetch keeps it busy until handler resets it.
					if (loadState == STATE_IDLE) {
						// 设置载入更多状态
						loadState = STATE_LOAD;

						// 下一个页码
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more
									.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);

							listType = LOADMORE;
							loadState = STATE_LOAD;

							// 刷新页面
							refresh();
						} else {
							// No next page is left: with totalPage 3 and pageIndex 3 the footer
							// reads load over, while a single page hides the footer text.
							loadState = STATE_IDLE;
							listView_footer_ProgressBar
									.setVisibility(View.GONE);

							if (totalPage > 1) {
								listView_footer_more
										.setText(R.string.load_over);
							} else {
								listView_footer_more.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			};
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh restarts at page 1 and goes through refresh(), so unlike the
				// first load it shows no loading dialog.
				listType = REFRESH;
				pageIndex = 1;

				refresh();
			}
		});
	}

	/**
	 * 加载列表的数据
	 */
	private void loadListData() {
		// INITLIST makes the handler dismiss the loading dialog and replace the list with page 1.
		listType = INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

	/**
	 * 列表是否显示
	 * 
	 */
	private void setListDispaly(boolean hasData) {
		// Default empty-list text for the two-argument form.
		setListDispaly(hasData, "暂无数据!");
	}

	/**
	 * 列表是否显示
	 * 
	 */
	private void setListDispaly(boolean hasData, String textstr) {
		// The empty view reloads page 1 when tapped only while it is shown; its listener is
		// removed once rows are shown.
		if (hasData) {
			this.listView.setVisibility(View.VISIBLE);
			this.listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		} else {
			this.listView.setVisibility(View.GONE);
			this.listnotdata.setVisibility(View.VISIBLE);
			this.listnotdatatext.setText(textstr);
			listnotdatabox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadListData();
				}
			});
		}
	}

	/**
	 * 刷新页面
	 */
	private void refresh() {

		// Starts run() on a new thread only when a connection exists; otherwise only a toast is
		// shown and no message reaches handler.
		if (NetWork.haveNetworkConnection(this)) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net, false);
		}
	}

	/**
	 * 信息接收处理
	 */
	private Handler handler = new Handler() {
		// 信息处理
		@Override
		public void handleMessage(Message msg) {

			// Computed for every response, failed ones included: totalPage comes from the message
			// read as a count and split into pages of pageSize, and tempList from the rows in the
			// data payload.
			totalPage = StringUnit.getSize(
					StringUnit.toInt(data.getMessage()), pageSize);
			ArrayList<PayAccountInfo> tempList = JsonData.getAmountBank(
					CUAmountBankList.this, data.getData());

			// On failure only INITLIST replaces the list. The empty view is shown unless a next
			// page failed over the rows shown, and the server message is skipped when it contains
			// the not-found text.
			if (msg.what == 0) {
				if (listType == INITLIST) {
					if (loading != null) {
						loading.dismiss();
					}
					accountList.clear();
					accountList = tempList;
					accountAdapter.addInfoList(accountList, true);
				} else if (listType == LOADMORE) {
					// The failed page is asked again on the next scroll.
					totalPage = pageIndex;
					// For example, if page 2 fails, totalPage becomes 2 and pageIndex becomes 1,
					// so pageIndex < totalPage holds and the next scroll asks for page 2 again.
					pageIndex--;
					loadState = STATE_IDLE;
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
				}
				listView.onRefreshComplete(getString(
						R.string.refresh_update_time).concat(
						DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT)));
				listView.setSelection(0);
				if (data != null) {
					String getmsg = data.getMessage();
					if (!StringUnit.isNullOrEmpty(getmsg)
							&& getmsg.indexOf("没有找到") == -1) {
						showText(getmsg, false);
					}
				}
				setListDispaly(listType == LOADMORE, "暂无数据！");
			} else {
				// A successful load always shows the list, even when the page had no rows.
				setListDispaly(true);
				switch (listType) {
				case INITLIST:
					if (loading != null) {
						loading.dismiss();
					}
					loadState = STATE_IDLE;
					// The old list is cleared before tempList replaces it, and the adapter gets
					// the new list with true, as in REFRESH.
					accountList.clear();
					accountList = tempList;
					accountAdapter.addInfoList(accountList, true);
					break;
				case REFRESH:
					listView.onRefreshComplete(getString(
							R.string.refresh_update_time).concat(
							DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT)));
					listView.setSelection(0);
					accountList.clear();
					accountList = tempList;
					accountAdapter.addInfoList(accountList, true);
					loadState = STATE_IDLE;
					break;
				case LOADMORE:
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
					// Appends to the current rows and passes false, where the replacing cases pass
					// true.
					accountList.addAll(tempList);
					accountAdapter.addInfoList(accountList, false);
					loadState = STATE_IDLE;
					break;
				}
			}
		}
	};

	/**
	 * 保存后返回接收
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads page 1 only when PayAccountView reports a saved account.
		if (requestCode == STAR && resultCode == RESULT_OK) {
			listType = INITLIST;
			pageIndex = 1;
			// Passes 0 instead of a string resource, unlike loadListData.
			loadData(0);
		}
	}
}
