/*
 * Shows a service provider's ratings summary and a paged, pull-to-refreshable list of comments,
 * picked by the "typeID" intent extra. onCreate queues two requests on customStack: the provider
 * detail (GetServiceInfo), then the first comment page (ListInfo). customStack's handler sets
 * currType and calls loadData. run then performs the request chosen by currType, stores it in the
 * shared data field and posts its state to handler. handler updates the views for that currType,
 * then resets currType to FreeTime and tells customStack it is idle. Scrolling to the footer and
 * pull-to-refresh re-enter the same path through refresh().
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

import com.galdevex.adapter.CommentAdapter;
import com.galdevex.bean.CommentModel;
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

public class CUCommentList extends BaseActivity {
	/**
	 * currType holds FreeTime while no request is active; ListInfo and GetServiceInfo select the
	 * branch in both run and handler.
	 */
	private static final int FreeTime = -1;
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;
	private static final int ListInfo = 0; // 列表数据
	private static final int GetServiceInfo = 2;// 个人用户信息
	/**
	 * INITLIST, REFRESH and LOADMORE tell handler whether to replace the adapter contents or
	 * append to them.
	 */
	private static final int INITLIST = 1; // 初始化
	private static final int REFRESH = 2; // 刷新
	private static final int LOADMORE = 3; // 加载
	private int listType; // 加载列表类型
	/**
	 * loadState starts at 0, which matches neither STATE_IDLE nor STATE_LOAD, so scroll paging
	 * stays off until a list response with a non-zero state sets STATE_IDLE.
	 */
	private int loadState; // 加载状态
	// 定义控件
	/* 返回键 */
	private ImageButton backBtn;
	private Button sureBtn;
	/* 标题 */
	private TextView titleTxt;
	private TextView cmt_reputably,cmt_count,cmt_servicePrice,cmt_serviceAttitude,cmt_serviceQuality,cmt_servicePunctuality;
	/**
	 * run writes this field and handler reads it afterwards, so only one request's result can be
	 * held at a time.
	 */
	private DataInfo data = new DataInfo();
	private int currType = FreeTime;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	private RefreshListView listView;
	private LinearLayout listnotdata;
	private LinearLayout listnotdatabox;
	private TextView listnotdatatext;
	private CommentAdapter commentAdapter;

	private ArrayList<CommentModel> CommentModelList = new ArrayList<CommentModel>();
	private int pageSize = 15;
	private int pageIndex = 1;
	/**
	 * totalPage is recomputed from the server's total count on each list response; pageIndex only
	 * advances while it is below totalPage.
	 */
	private int totalPage = 0;
	private int typeID = 0; // 1代表我的评价

	private CommentModel _CommentModel = new CommentModel();
	/**
	 * _CommentModel and dataId are set when an adapter item callback matches an entry in
	 * CommentModelList by id.
	 */
	private int dataId; // 带入参数Id //
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_comment_list_layout);
		setView();
		initListView();
		// The provider detail is queued before the first list page, and both go through
		// customStack in that order.
		customStack.NetWorkStack(GetServiceInfo, 0);
		loadListData();
	}

	
	/** 初始化控件 */
	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// Defaults to 0 when the extra is absent. A value of 1 picks the "我的评价" title, and the
		// value is also sent to the server as typeID.
		typeID = this.getIntent().getIntExtra("typeID", typeID);
		listView = (RefreshListView) findViewById(R.id.data_listview);
		listnotdata = (LinearLayout) findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout) findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
		cmt_reputably =(TextView) findViewById(R.id.cmt_reputably);
		cmt_count=(TextView) findViewById(R.id.cmt_count);
		cmt_servicePrice =(TextView) findViewById(R.id.cmt_servicePrice);
		cmt_serviceAttitude=(TextView) findViewById(R.id.cmt_serviceAttitude);
		cmt_serviceQuality =(TextView) findViewById(R.id.cmt_serviceQuality);
		cmt_servicePunctuality=(TextView)findViewById(R.id.cmt_servicePunctuality);
		if(typeID==1){
			titleTxt.setText("我的评价");
		}else{
		    titleTxt.setText("对我的评价");
		}
		
	}

	@Override
	public void onClick(View v) {
        switch(v.getId()){
        case R.id.top_layout_back:
        	finish();
        	break;
		}
	}
	/*
	 *  评分：* *
	 */
	private String Generate(int num){
		String tmp = "";
		for(int i=0;i<5;i++){
			if(i < num){
				tmp =tmp +"★";
			}else{
				tmp =tmp +"☆";
			}
		}
		return tmp;
		
	}

	@Override
	public void run() {

		if (currType == ListInfo) {
			String[] values = new String[] { "pageIndex", pageIndex + "",
					"pageSize", pageSize + "", "typeID", typeID + "" };
			// Requests one page using the current pageIndex and pageSize of 15, so LOADMORE must
			// increment pageIndex before calling refresh().
			data = RequestUrl.common(this, RequestUrl.headAllpt,
					"getcommentlist", // getcommentlist
					values, 0);
			// On state 0 with a message containing "超时", it logs in again with the stored account,
			// password and flag, and repeats the request once only if that login returns state 1.
			if (data.getState() == 0) {
				if (!StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.common(this, RequestUrl.headAllpt,
								"getcommentlist", values, 0);
					}
				}
			}
		}else if(currType ==GetServiceInfo){
			String[] values = new String[] { "isService", "1" };
			data = RequestUrl.common(this, RequestUrl.headServer,
					"masterdetail", values, 0);
			if (data.getState() == 0) {
				if (!StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.common(this, RequestUrl.headServer,
								"masterdetail", values, 0);
					}
				}
			}
		
		}
		// The state of whichever request ran last becomes msg.what, so after a retry it is the
		// retried call's state.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * Created on the activity's thread, so view updates triggered from run happen there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// For the detail response, missing keys leave their values at 0. A parse error stops
			// the view updates partway.
			if (currType == GetServiceInfo) {
				currType = FreeTime;
				customStack.NetWorkStackUpState(FreeTime);
				String jsonStr = data.getData();
				float reputably = 0;
				int servicePrice = 0, serviceAttitude = 0, serviceQuality = 0, servicePunctuality = 0;
				if (!StringUnit.isNullOrEmpty(jsonStr)) {
					try {
						JSONObject jsonobj = new JSONObject(jsonStr);
						if (jsonobj.has("reputably")) {
							reputably = ConvertUnit.toFloat(jsonobj.getString("reputably"));
						}
						
						if (jsonobj.has("servicePrice")) {
							servicePrice = ConvertUnit.toInt(jsonobj.getString("servicePrice"));
						}
						if (jsonobj.has("serviceAttitude")) {
							serviceAttitude = ConvertUnit.toInt(jsonobj.getString("serviceAttitude"));
						}
						if (jsonobj.has("serviceQuality")) {
							serviceQuality = ConvertUnit.toInt(jsonobj.getString("serviceQuality"));
						}
						if (jsonobj.has("servicePunctuality")) {
							servicePunctuality = ConvertUnit.toInt(jsonobj.getString("servicePunctuality"));
						}
					// A ratio strictly between 0 and 1 is shown as a whole percentage, for example
					// 0.875 becomes 87%. Values of 0 or less and 1 or more all show 100%.
					if(reputably >=1 ||reputably<=0){
						cmt_reputably.setText("100%");
					}else{
						cmt_reputably.setText((int)(reputably*100) +"%");
					}
						cmt_servicePrice.setText(Generate(servicePrice));
						cmt_serviceAttitude.setText(Generate(serviceAttitude));
						cmt_serviceQuality.setText(Generate(serviceQuality));
						cmt_servicePunctuality.setText(Generate(servicePunctuality));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (currType == ListInfo) {
				currType = FreeTime;
				customStack.NetWorkStackUpState(FreeTime);
				int allCount = 0;
				// The list response carries the total comment count in its message. That count
				// gives totalPage and is shown in cmt_count.
				allCount = StringUnit.toInt(data.getMessage());
				totalPage = StringUnit.getSize(allCount, pageSize);
				cmt_count.setText(allCount+"");
				ArrayList<CommentModel> tempList = JsonData.getComments(
						CUCommentList.this,
						data.getData());
				// State 0 still loads tempList into the adapter on INITLIST. It then ends any
				// refresh animation, shows the message unless it contains "没有找到", and hides the
				// list behind the empty view.
				if (msg.what == 0) {
					if (listType == INITLIST) {
						CommentModelList.clear();
						CommentModelList = tempList;
						commentAdapter.addInfoList(CommentModelList, true);
					}
					
					listView.onRefreshComplete(getString(R.string.refresh_update_time)
							+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					if (data != null) {
						String getmsg = data.getMessage();
						if (!StringUnit.isNullOrEmpty(getmsg)
								&& getmsg.indexOf("没有找到") == -1)
							showText(getmsg, false);
					}
					// The empty view's click listener calls loadListData, so tapping it restarts
					// from page 1.
					setListDispaly(false,"暂无数据！");
				} else {
					// Any non-zero state shows the list. The listType then decides whether
					// tempList replaces or extends it.
					setListDispaly(true);
					switch (listType) {
					case INITLIST:
						if (loading != null) {
							loading.dismiss();
						}
						loadState = STATE_IDLE;
						CommentModelList.clear();
						CommentModelList = tempList;
						commentAdapter.addInfoList(CommentModelList, true);
						break;
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time)
								+ DateUnit
										.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						CommentModelList.clear();
						CommentModelList = tempList;
						commentAdapter.addInfoList(CommentModelList, true);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						// LOADMORE appends the new page to the existing list and passes false to
						// addInfoList, unlike the replacing branches, which pass true.
						CommentModelList.addAll(tempList);
						commentAdapter.addInfoList(CommentModelList, false);
						loadState = STATE_IDLE;
						break;
					}
				}
			}
		}

	};
	/**
	 * Messages from customStack carry a Bundle with "cType" and "info". what 0 sends an int info
	 * to loadData, any other value sends a string info.
	 */
	CustomStack customStack = new CustomStack(new Handler() {

		public void handleMessage(android.os.Message msg) {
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
		};
	});

	private void initListView() {
		listView_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		float pxdp =getResources().getDimension(R.dimen.space_size80);
			
		// Passes a size read from R.dimen.space_size80 plus two callbacks. A non-empty text from
		// the adapter is shown and triggers a full reload from page 1.
		commentAdapter = new CommentAdapter(CUCommentList.this,pxdp
			
				,new OnMyClickListener() {
					@Override
					public Boolean onMyClick(String text) {
						if (!StringUnit.isEmpty(text)) {
							showText(text);
							loadListData();
						}
						return false;
					}
				}
				,
				new OnMyItemClickListeners() {
					@Override
					public void onMyItemClick(final int id, Bundle value) {
						value.getInt("type"); // 按钮类型
						final int _orderId = value.getInt("orderID"); // 按钮根据id去获取List中的数据
						
						boolean hasOrder = false;
						// The orderID from the item bundle is matched against ids in the loaded
						// list. If nothing matches, a message is shown and the stored selection is
						// left unchanged.
						for (CommentModel oInfo : CommentModelList) {
							if (oInfo.getId() == _orderId) {
								_CommentModel = oInfo;
								dataId = oInfo.getId();
								hasOrder = true;
								break;
							}
						}
						if (!hasOrder) {
							showText("选择项出错了，请重新选择订单！!");
							return;
						}
						dataId = _orderId;
					}
				}
		);

		listView.addFooterView(listView_footer);
		listView.setAdapter(commentAdapter);
		// 为ListView注册一个监听器，当用户滚动这个 列表的时候，会调用此监听器
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 当ListView滚动状态改变的时候调用这个函数
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are forwarded to RefreshListView as well, so its own
				// pull-to-refresh handling still gets them.
				listView.onScrollStateChanged(view, scrollState);
				// 当是闲置状态&&进入了底部listItem
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);
					// 是否已经加载完了，当不处于加载状态的时候才往下进行
					if (loadState == STATE_IDLE) {
						// loadState is set before the page check so that further idle events
						// cannot start a second load. handler sets it back to STATE_IDLE once the
						// page arrives.
						loadState = STATE_LOAD;
						// 是否还有下一页数据	
						if (pageIndex < totalPage) {
							// 当前页面累加
							pageIndex++;
							listView_footer_more
									.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							// 已经到底了
							loadState = STATE_IDLE;
							listView_footer_ProgressBar
									.setVisibility(View.GONE);
							// With only one page the footer text is hidden rather than showing
							// load_over.
							if (totalPage > 1){
								listView_footer_more.setText(R.string.load_over);
							}
							else {
								listView_footer_more.setVisibility(View.GONE);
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
				listType = REFRESH;
				// Pull-to-refresh restarts at page 1, and handler replaces the list instead of
				// appending to it.
				pageIndex = 1;
				refresh();
			}
		});
	}
	/**
	 * 加载列表数据入口
	 * 
	 */
	private void loadListData() {
		listType = INITLIST;
		pageIndex = 1;
		// The progress string resource goes to customStack as the int info, while refresh() passes
		// 0 instead.
		customStack.NetWorkStack(ListInfo, R.string.progress_loading);
	}
	/**
	 * 设置列表是否显示
	 * 
	 * @param show
	 */
	private void setListDispaly(boolean show) {
		setListDispaly(show, "暂无数据!");
	}
	/**
	 * Shows either the list or the empty box with textstr. Only the empty box gets a click
	 * listener, which reloads from page 1.
	 */
	private void setListDispaly(boolean show, String textstr) {
		if (show) {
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
	private void refresh() {
		// Without a connection nothing is queued, so listType and pageIndex keep the values the
		// caller already set.
		if (NetWork.haveNetworkConnection(CUCommentList.this)) {
			customStack.NetWorkStack(ListInfo, 0);
		} else {
			showText(R.string.open_net, false);
		}
	}
}
