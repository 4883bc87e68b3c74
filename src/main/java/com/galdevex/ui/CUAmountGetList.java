/*
 * An activity that shows a paged list of records fetched with the "usergetpricelist" request and
 * reloads them on pull-to-refresh, scroll-to-end or a tap on the empty view. Each load sets
 * listType and pageIndex, and then run() does the request on a worker thread and stores the reply
 * in the shared data field. It posts the reply state to handler, which reads data back on the UI
 * thread. The handler then either replaces or extends CUAmountGetInfoList and the adapter.
 * loadState keeps a second page load from starting while one is still running.
 */
package com.galdevex.ui;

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

import com.galdevex.adapter.CUAmountGetAdapter;
import com.galdevex.bean.CUAmountGetInfo;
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

public class CUAmountGetList extends BaseActivity {

	/**
	 * STATE_IDLE and STATE_LOAD are the two values of loadState, which the scroll listener checks
	 * before it starts a page load.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;
	/**
	 * ListInfo, SaveInfo and GetInfo are the values of currType; only ListInfo is ever assigned,
	 * so run() always does the list request.
	 */
	private static final int ListInfo = 0; 
	private static final int SaveInfo = 1;
	private static final int GetInfo = 2;
	
	/**
	 * INITLIST, REFRESH and LOADMORE are the values of listType, which tells the handler whether
	 * to replace the rows or append to them.
	 */
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;
	private TextView listnotdatatext;
	/**
	 * Written by the worker thread in run() and read by the handler after the message arrives, so
	 * a reply must not be overwritten before it is handled.
	 */
	private DataInfo data = new DataInfo();
	private int currType = ListInfo;
	private RefreshListView listView;
	private CUAmountGetAdapter recordAdapter;
	private int listType;
	private int dataId;
	/**
	 * This list is replaced by the parsed page on an initial load or a refresh, and appended to on
	 * a load-more.
	 */
	private ArrayList<CUAmountGetInfo> CUAmountGetInfoList = new ArrayList<CUAmountGetInfo>();
	
	/**
	 * Holds the last record chosen through the item-click callback; a failed lookup leaves the
	 * previous choice.
	 */
	private CUAmountGetInfo _CUAmountGetInfo = new CUAmountGetInfo();
	
	private View listView_footer;
	
	private TextView listView_footer_more;
	
	private ProgressBar listView_footer_ProgressBar;
	private int loadState;
	private int pageSize = 15;
	/**
	 * Page numbers start at 1. A pull-to-refresh or a reload resets this to 1, and load-more
	 * increments it.
	 */
	private int pageIndex = 1;
	/**
	 * Recomputed from each reply in the handler, and compared with pageIndex to decide whether
	 * scrolling to the end asks for another page.
	 */
	private int totalPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_amount_getlist_layout);
		setView();
		initListView();
		// This first load runs with listType INITLIST and starts from page 1.
		loadListData();
	}

	private void setView() {
		backBtn = (ImageButton)findViewById(R.id.top_layout_back);
		sureBtn = (Button)findViewById(R.id.top_layout_sure);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		
		listView = (RefreshListView)findViewById(R.id.data_listview);

		listnotdata = (LinearLayout)findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout)findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView)findViewById(R.id.listnotdatatext);
		titleTxt.setText("提现记录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_layout_back :
				finish();
				break;
			default :
		}
	}

	@Override
	public void run() {
		if(currType==ListInfo){
			String[] values = new String[] {"pageIndex", ""+pageIndex,"pageSize", ""+pageSize};
			data = RequestUrl.common(this, "usergetpricelist", values);
			if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时")){
				//登录超时，重新登录一次
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if(data.getState()==1){
					//重新登录成功，再次请求
					data = RequestUrl.common(this, "usergetpricelist", values);
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private void initListView() {
		listView_footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);

		//传递一个参数，用来设置列表每项高度
		float pxdp = this.getResources().getDimension(R.dimen.space_size80);
		recordAdapter = new CUAmountGetAdapter(this, pxdp, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String text) {
				// A non-empty text from the adapter is shown and the list reloads from page 1;
				// empty text is ignored.
				if (!StringUnit.isEmpty(text)) {
					showText(text);
					loadListData();
				}
				return false;
			}
		},new OnMyItemClickListeners() {
			@Override
			public void onMyItemClick(int flag, Bundle value) {
				// The record is matched by the "orderID" value in the bundle against the ids of
				// the loaded rows; "type" is read but not used.
				int _type = value.getInt("type");
				int _orderId = value.getInt("orderID");
				boolean hasOrder = false;
				
				for (CUAmountGetInfo oInfo : CUAmountGetInfoList) {
					if(oInfo.getId()==_orderId){
						_CUAmountGetInfo=oInfo;
						_orderId = oInfo.getId();
						hasOrder=true;
						break;
					}
				}
				if(!hasOrder){
					showText("选择项出错了，请重新选择订单！!");
					return;
				}
				dataId=_orderId;
			}
		});
		
		// 给ListView加脚
		listView.addFooterView(listView_footer);
		listView.setAdapter(recordAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each scroll event is first forwarded to the list itself, because this listener
				// takes the list's own place.
				listView.onScrollStateChanged(view, scrollState);
				// 判断ListView滑动到底时加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						//没有更多页时不再加载
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);	
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							loadState = STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							if(totalPage>1){
								listView_footer_more.setText(R.string.load_over);
							}else{
								listView_footer_more.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh restarts at page 1 and keeps loadState unchanged.
				listType = REFRESH;
				pageIndex=1;
				refresh();
			}
		});
	}
	private void loadListData(){
		this.listType = INITLIST;
		this.pageIndex = 1;
		loadData(R.string.progress_loading);
	}
	
	/**
	 * The single-argument form uses the default empty-list text.
	 */
	private void setListDispaly(boolean hasData){
		setListDispaly(hasData, "暂无数据!");
	}
	
	private void setListDispaly(boolean hasData,String textstr){
		if(hasData){
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		}else{
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			// When the list is empty, tapping the empty view reloads it from page 1.
			listnotdatabox.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					loadListData();
				}
				
			});
		}
	}
	
	private void refresh() {
		// Without a connection no thread starts and only the message is shown.
		if (NetWork.haveNetworkConnection(this)) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net, false);
		}
	}

	/**
	 * Created during activity construction, so messages are handled on the UI thread, where the
	 * views can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The server message is parsed as a number and combined with pageSize; this runs for
			// every reply, including failures.
			totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
			ArrayList<CUAmountGetInfo> tempList = JsonData.getAmountGetModels(CUAmountGetList.this, data.getData());
			// The failure path hides the list, unless a next page failed over the rows shown. It
			// shows the server message unless that message contains "没有找到".
			if (msg.what == 0) {
				if(listType==INITLIST){
					if (loading != null) {
						loading.dismiss();
					}
					CUAmountGetInfoList.clear();
					CUAmountGetInfoList = tempList;
					recordAdapter.addInfoList(CUAmountGetInfoList, true);
				}else if(listType==LOADMORE){
					// The failed page is asked again on the next scroll.
					totalPage = pageIndex;
					pageIndex--;
					loadState = STATE_IDLE;
					listView_footer_more.setText(R.string.load_more);
					listView_footer_ProgressBar.setVisibility(View.GONE);
				}
				listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
				listView.setSelection(0);
				if(data!=null){
					String getmsg = data.getMessage();
					if(!StringUnit.isNullOrEmpty(getmsg)&&getmsg.indexOf("没有找到")==-1){
						showText(getmsg,false);
					}
				}
				// After a failed initial load or refresh, the list is hidden and the empty view
				// offers a reload.
				setListDispaly(listType==LOADMORE, "暂无数据！");
			} else {
				// On success the list is shown again, even if the page parsed to no rows.
				setListDispaly(true);
				switch (listType) {
					case INITLIST:
						if (loading != null) {
							loading.dismiss();
						}
						loadState = STATE_IDLE;
						CUAmountGetInfoList.clear();
						CUAmountGetInfoList = tempList;
						recordAdapter.addInfoList(CUAmountGetInfoList, true);
						break;
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time) + DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						CUAmountGetInfoList.clear();
						CUAmountGetInfoList = tempList;
						recordAdapter.addInfoList(CUAmountGetInfoList, true);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						// The new page is appended, and the adapter is handed the whole
						// accumulated list with false, whereas the other cases pass true.
						CUAmountGetInfoList.addAll(tempList);
						recordAdapter.addInfoList(CUAmountGetInfoList, false);
						loadState = STATE_IDLE;
						break;
		
					default:
						break;
				}
			}
		}
	};

}
