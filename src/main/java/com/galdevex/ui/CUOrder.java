/*
 * Shows the user's orders as three swipeable lists in a ViewPager, with a sliding indicator under
 * three tab labels: the left page lists quotable tasks (TaskAdapter, GETQUOTE request), and the
 * middle and right pages list orders (OrderAdapter, GETINFO request with paramtype 0 or 2). Every
 * request goes through customStack.NetWorkStack(type, progressRes); its handler stores the type in
 * currType and calls loadData, run() performs the request chosen by currType into data, and
 * handler applies the result by currType and resets it to -1. Paging state (pageIndex, totalPage,
 * loadState, listType) and listView are shared by all three pages and follow whichever page is
 * current. A picture upload chains a chooser dialog, the camera or gallery, RotaPictureActivity
 * and then the UPPICTURE request.
 */
package com.galdevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.adapter.OrderAdapter;
import com.galdevex.adapter.TaskAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.imp.MyAdapterOperateListener;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.unit.CustomStack;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.AutoScrollTextView;
import com.galdevex.widget.MyDialogSelect;
import com.galdevex.widget.RefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 * 
 */
public class CUOrder extends BaseFragment {

	/**
	 * Order chosen by the last item click in the middle or right list; UPPICTURE sends it with the
	 * upload.
	 */
	public static int orderId;
	public static boolean isMulChoice = false; // 长按列表项时设置为true
	/**
	 * Target file handed to the camera through EXTRA_OUTPUT; onActivityResult checks it for null
	 * before rotating.
	 */
	public static File pictureFile;
	/**
	 * Page positions, also used as indexes into pageViews and as the currIndex values.
	 */
	private static final int LEFT = 0;
	private static final int MID = 1;
	private static final int RIGHT = 2;
	private static final int RECEVER = 0;
	private static final int SUBIDS= 3;
	/**
	 * Request-type codes passed to customStack and compared with currType in run() and handler;
	 * they share numbers with the listType codes below but are a separate set.
	 */
	private static final int GETINFO = 1;
	private static final int Over = 2;
	
	private static final int GETQUOTE = 5;
	private static final int UPPICTURE = 2;
	/**
	 * listType codes that tell handler whether to replace the list (INITLIST, REFRESH) or append
	 * to it (LOADMORE).
	 */
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int Notice = 4;
	private static final int SaveInfo = 6;
	private static final int LOADMORE = 3;
	/**
	 * loadState values; STATE_LOAD blocks a second load-more until the current one ends.
	 */
	static final int STATE_IDLE = 1;
	static final int STATE_LOAD = 2;
	private int currIndex; // 当前页卡编号

	/**
	 * Last response, written by run() and read by handler, so only one request's result is held at
	 * a time.
	 */
	private DataInfo data;
	/**
	 * Time of the last full reload, used by onActivityCreated to reload the middle page when it is
	 * more than 30 seconds old.
	 */
	private long loadDate;
	private int loadState;
	/**
	 * Rotated copy of the chosen picture; this is the file UPPICTURE uploads.
	 */
	private File newFile;
	/**
	 * Temporary name shared by the camera file and its "new_" rotated copy.
	 */
	private String fileName;
	private String imgPath;
	private ViewPager viewPager;
	private ImageView currentImg;
	/**
	 * Last indicator animation, kept so it can be replayed when the cached view is shown again.
	 */
	private Animation animation = null;
	private TextView runTxt;
	private TextView midTxt;
	private TextView overTxt;
	private View leftList;
	private View midList;
	private View rightList;
	private PagerAdapter viewPagerAdapter;
	/**
	 * The three page views in LEFT, MID, RIGHT order; the pager adapter and setListDispaly index
	 * into it.
	 */
	private List<View> pageViews;
	/** 当前页卡对应的列表类型，0为报价列表 */
	private int flagType = 1;
	/**
	 * Adapter of the left page, rebuilt each time that page is selected.
	 */
	private TaskAdapter orderAdapter;
	/**
	 * Adapter对象
	 */
	private OrderAdapter adapter;
	/**
	 * ListView对象
	 */
	private RefreshListView listView;
	/**
	 * One list per page; listView points at the one for the current page.
	 */
	private RefreshListView listView_left;
	private RefreshListView listView_mid;
	private RefreshListView listView_right;
	/**
	 * ListView 的底部
	 */
	private View listView_footer;// ListView的底部
	private TextView listView_footer_more; // 加载更多
	private ProgressBar listView_footer_ProgressBar; // 圆形流动条
	/**
	 * 当前的页数是1
	 */
	private int pageIndex = 1;
	/**
	 * Number of pages, derived from the record count that the server returns in the message.
	 */
	private int totalPage;
	/**
	 * 每页显示的总数是10
	 */
	private int pageSize = 10;
	/**
	 * Value of the "type" parameter in the orderlist request: 0 for the middle page, 2 for the
	 * right page.
	 */
	private int paramtype = 0;
	/**
	 * 用来初始化List的。
	 */
	private int listType;
	private Button sureBtn;
	private Button cancle;
	/**
	 * Rows behind OrderAdapter; replaced on INITLIST and REFRESH, extended on LOADMORE, and
	 * searched on item clicks.
	 */
	private ArrayList<OrderModel> orderSingleInfos = new ArrayList<OrderModel>();
	/**
	 * Row picked by the last click in the middle or right list; it is passed to detail screens and
	 * its id goes into the upload.
	 */
	private OrderModel _orderSingleInfo = new OrderModel();
	

	private LinearLayout layout;
	private TextView txtcount;
	private LinearLayout noticebox;
	private TextView titleTxt;
	private AutoScrollTextView notice;
	/**
	 * Ids picked in multi-select mode; SUBIDS sends them and several paths clear them.
	 */
	public static HashSet<String> itemSelected = new HashSet<String>();

	/**
	 * Id of the task picked in the left list; SaveInfo sends it as "orderid".
	 */
	private int dataId;
	private ArrayList<OrderInfo> OrderInfoList = new ArrayList<OrderInfo>();
	private OrderInfo _OrderInfo = new OrderInfo();
	/**
	 * Request type in progress; -1 when idle. Set by customStack's handler and cleared by handler.
	 */
	private int currType=-1;
	/**
	 * Image kind sent with every upload.
	 */
	private String imgType="sign";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached in the field and reused when the fragment's view is created
		// again; isNewView tells onActivityCreated whether the pages still need building.
		if (view == null) {
			isNewView = true;
			view = inflater.inflate(R.layout.cuorder_layout, null);
			loadDate = DateUnit.getCurrtentTimeMillis();
		} else {
			isNewView = false;
		}
		// A view can have only one parent, so the cached view is first detached from its old
		// container before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Title bar and tab views are looked up again each time, including when the cached view is
		// reused.
		setView();
		pageIndex = 1;
		if (isNewView) {
			initView();
			// Notice (announcement) request, passing 0 instead of a progress string resource.
			customStack.NetWorkStack(Notice, 0);
			// Moving from the initial position 0 to MID fires onPageSelected, which builds the
			// middle list's adapter and loads page 1.
			viewPager.setCurrentItem(MID);
		} else {
			// Replays the last indicator animation so the marker sits under the current tab again.
			if (animation!=null &&currentImg!=null) {
				currentImg.startAnimation(animation);
			}
			if (currIndex == MID) {
				// Reloads only when the middle page is current and stale: back after 45 s reloads,
				// back after 20 s keeps the list.
				if (DateUnit.getCurrtentTimeMillis() - loadDate > 1000 * 30) {
					loadListData();
				}
			} else if (currIndex == LEFT) {
			}
		}
	}

	/**
	 * 设置标题
	 */
	private void setView() {
		// A rebuilt screen always starts outside multi-select mode.
		isMulChoice=false;// 重置多选状态
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt=(TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.my_order);
		sureBtn.setText("报价");
		sureBtn.setVisibility(View.VISIBLE);
		sureBtn.setOnClickListener(this);
		sureBtn.setBackgroundResource(0);
		ImageButton imageButton=(ImageButton) findViewById(R.id.top_layout_back);
		imageButton.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.relative);
		txtcount = (TextView) findViewById(R.id.txtcount);
		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);

		runTxt = (TextView) findViewById(R.id.title_three_left);
		midTxt = (TextView) findViewById(R.id.title_three_mid);
		overTxt = (TextView) findViewById(R.id.title_three_right);
		viewPager = (ViewPager) findViewById(R.id.order_viewpager);
		runTxt.setText("已报价");
		midTxt.setText("待处理");
		overTxt.setText(R.string.order_over);

		runTxt.setOnClickListener(this);
		midTxt.setOnClickListener(this);
		overTxt.setOnClickListener(this);

		currentImg = (ImageView) findViewById(R.id.title_three_img);
		// Indicator is one third of the screen wide and 8 px tall; on a 1080 px screen that is 360
		// px.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				mScreenWidth / 3, 8);
		currentImg.setLayoutParams(lp);
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The top-right button opens the quoting screen.
		case R.id.top_layout_sure:
			 intent=new Intent(activity,CUIndex.class);
			 startActivity(intent);
			break;
		 // Cancel leaves multi-select: drops the picked ids, hides the action bar and reloads page
		 // 1 of the current list.
		 case R.id.cancle:
			isMulChoice=false;
			itemSelected.clear();
			layout.setVisibility(View.GONE);
			loadListData();
			break;
		case R.id.title_three_left:
			viewPager.setCurrentItem(LEFT);
			break;
		case R.id.title_three_mid:
			viewPager.setCurrentItem(MID);
			break;
		case R.id.title_three_right:
			viewPager.setCurrentItem(RIGHT);
			break;
		}
	}

	/**
	 * 初始化视图。
	 */
	private void initView() {

		leftList = activity.getLayoutInflater().inflate(
				R.layout.refresh_left_layout, null);
		midList = activity.getLayoutInflater().inflate(
				R.layout.refresh_mid_layout, null);
		rightList = activity.getLayoutInflater().inflate(
				R.layout.refresh_right_layout, null);

		listView_left = (RefreshListView) leftList
				.findViewById(R.id.invite_left_listview);
		listView_mid = (RefreshListView) midList
				.findViewById(R.id.invite_mid_listview);
		listView_right = (RefreshListView) rightList
				.findViewById(R.id.invite_right_listview);
		
		// Points at the left list only until the first onPageSelected picks the right one.
		listView=listView_left;
		notice = (AutoScrollTextView) findViewById(R.id.notice);
		noticebox = (LinearLayout) findViewById(R.id.noticebox);
		pageViews = new ArrayList<View>();
		// Views are added at their page positions so pageViews.get(currIndex) returns the current
		// page.
		pageViews.add(LEFT, leftList);
		pageViews.add(MID, midList);
		pageViews.add(RIGHT, rightList);
		setPageChange();
	}

	/**
	 * 加载提示文本
	 * 
	 */

	private void setListDispaly(boolean hasData) {
		setListDispaly(hasData, "暂无数据！");
	}

	/**
	 * Shows either the current page's list or its empty panel. The views are found inside
	 * pageViews.get(currIndex), so currIndex must already name the new page. While the list is
	 * empty, tapping the panel reloads page 1.
	 */
	private void setListDispaly(boolean hasData, String textstr) {
		
		final LinearLayout listnotdata;
		final LinearLayout listnotdatabox;
		TextView listnotdatatext;
		listnotdata=(LinearLayout) pageViews.get(currIndex).findViewById(R.id.listnotdata);
		listnotdatabox=(LinearLayout) pageViews.get(currIndex).findViewById(R.id.listnotdatabox);
		listnotdatatext=(TextView) pageViews.get(currIndex).findViewById(R.id.listnotdatatext);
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
	 * 这里初始化List，和Adapter
	 */
	private void initListView() {

		listView_footer = activity.getLayoutInflater().inflate(
				R.layout.listview_footer, null); // 找到底部尾巴

		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more); // 找到底部尾巴为文本
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress); // 找到底部尾巴为进度条



		// Builds the middle and right pages' adapter from scratch each time one of them is
		// selected, so it gets the current isMulChoice value.
		adapter = new OrderAdapter(activity, pxFromDp, new OnMyClickListener() {

			@Override
			public Boolean onMyClick(String text) {
				boolean isOk=false;
				if (!StringUnit.isEmpty(text)) {
					showText(text);
					loadListData();
					isOk=true;
				}
				return isOk;
			}
		}, new OnMyItemClickListeners() {

			@Override
			public void onMyItemClick(int id, Bundle value) {
				// The clicked row is found again by orderID in orderSingleInfos. If it is missing,
				// the list is reloaded. Otherwise type 0 uploads a picture, and types 5, 6, 7 and
				// 11 open screens with request code 5, whose RESULT_OK reloads the list.
				int type = value.getInt("type");
				int _orderId = value.getInt("orderID");
				boolean hasOrder=false;
				for (OrderModel oInfo : orderSingleInfos) {
					 if (oInfo.getOrderID()==_orderId) {
						 _orderSingleInfo=oInfo;
						 _orderId=_orderSingleInfo.getOrderID();
						 hasOrder=true;
						 break;
					 }
				}
				if (!hasOrder) {
					showText("选择项出错了，请重新选择订单！!");
					reLoad();
				}else {
					orderId=_orderId;
					if (type == 0) {// 上传图片
							upPicture();
					} else if (type == 5) {
						Intent intent = new Intent(activity,CUSubCodeImgActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("model", _orderSingleInfo);
						intent.putExtras(bundle);
						startActivityForResult(intent, 5);
					}else if (type == 6) {
						Intent intent = new Intent(activity,CUSubHubImgActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("model", _orderSingleInfo);
						intent.putExtras(bundle);
						startActivityForResult(intent, 5);
						
					}else if (type == 7) {// 订单详情
						Intent intent = new Intent(activity,CUOrderDetailActivity.class);
						intent.putExtra("OrderSingleInfo", _orderSingleInfo);
						startActivityForResult(intent, 5);
						
					}else if (type == 11) {// 修改日期
						Intent intent = new Intent(activity,SetDateActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("model", _orderSingleInfo);
						intent.putExtras(bundle);
						startActivityForResult(intent, 5);
					}
				}

			}
		}, mScreenHeight, txtcount, new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press enters multi-select: old picks are dropped, the action bar shows
				// and the list reloads.
				isMulChoice=true;//长按事件为多选
				itemSelected.clear();
				layout.setVisibility(View.VISIBLE);
				loadListData();
				return true;
			}
		}, isMulChoice);

		// 每次选中本页都新建尾巴，先去掉上次加在本列表上的
		listView.removeFooterView((View) listView.getTag());
		listView.setTag(listView_footer);
		listView.addFooterView(listView_footer);
		listView.setAdapter(adapter);

		// Events are forwarded to RefreshListView for its pull-to-refresh header; load-more fires
		// only when scrolling stops with the footer as the last visible row.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {// 滚动到最底部就进行数据加载

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						listView.onScrollStateChanged(view, scrollState);
						if (scrollState == SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view
										.getCount() - 1) {
							listView_footer.setVisibility(View.VISIBLE);
							// With pageIndex 2 and totalPage 3, page 3 is requested. At page 3 of
							// 3 the footer shows load_over; with a single page the footer text is
							// hidden.
							if (loadState == STATE_IDLE) {
								loadState = STATE_LOAD;
								if (pageIndex < totalPage) {
									pageIndex++;
									listView_footer_more
											.setText(R.string.progress_loading);
									listView_footer_ProgressBar
											.setVisibility(View.VISIBLE);
									listType = LOADMORE;
									loadState = STATE_LOAD;
									refresh();
								} else {// 所有数据加载完毕
									loadState = STATE_IDLE;
									listView_footer_ProgressBar
											.setVisibility(View.GONE);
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
						listView.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				});

		// Pull-to-refresh starts again from page 1 and replaces the rows when the result arrives.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

	private void initLeftView() {
		listView_footer = activity.getLayoutInflater().inflate(
				R.layout.listview_footer, null); // 找到底部尾巴
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more); // 找到底部尾巴为文本
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress); // 找到底部尾巴为进度条
		// The left adapter gets a size from resources instead of pxFromDp.
		float pxdp = getResources().getDimension(R.dimen.space_size100);
		
		orderAdapter = new TaskAdapter(activity, pxdp,
			new OnMyClickListener() {
				@Override
				public Boolean onMyClick(String text) {
					// Shows any non-empty text and reloads, but always returns false.
					if (!StringUnit.isEmpty(text)) {
						showText(text);
						loadListData();
					}
					return false;
				}
			},
			new OnMyItemClickListeners() {

				@Override
				public void onMyItemClick(int id, Bundle value) {
					// The clicked task is found again by id in OrderInfoList; an unknown id only
					// shows a message. Type 1 opens quoting, type 2 submits a direct quote through
					// SaveInfo, and type 3 opens quoting with the current bizPrice.
					int type = value.getInt("type");
					int _orderId = value.getInt("orderID");
					boolean hasOrder=false;
					for (OrderInfo oInfo : OrderInfoList) {
						if (oInfo.getId()==_orderId) {
							_OrderInfo=oInfo;
							_orderId=_OrderInfo.getId();
							hasOrder=true;
							break;
						}
					}
					if (!hasOrder) {
						showText("选择项出错了，请重新选择订单！!",false);
					}else {
						dataId=_orderId;
						if (type == 1) {// 报价
							Intent intent = new Intent(activity,CUQuoteActivity.class);
							intent.putExtra("OrderInfo", _OrderInfo);
							startActivityForResult(intent, 5);
						} else if (type == 2) {// 直接报价
							customStack.NetWorkStack(SaveInfo, R.string.progress_submiting);
						} else if (type == 3) {// 加价
							Intent intent = new Intent(activity,CUQuoteActivity.class);
							intent.putExtra("OrderInfo", _OrderInfo);
							intent.putExtra("price", _OrderInfo.getBizPrice());
							startActivityForResult(intent, 5);
						} else if (type == 5) {
							// Type 5 branches on status and isOverOver (0 when absent). With
							// isOverOver 1 and status 2 or more, it opens order detail by id.
							// Status above 2 without that flag shows a message that another worker
							// took the order. Any other case, such as status 1, or status 2
							// without the flag, opens task detail for a result.
							int isOverOver=value.getInt("isOverOver",0);
							int status=_OrderInfo.getStatus();
							if (status==2&&isOverOver==1) {							
								Intent intent = new Intent(activity,CUOrderDetailActivity.class);
								intent.putExtra("orderID", _OrderInfo.getId());
								startActivity(intent);
							}else if (status>2&&isOverOver==1) {							
								Intent intent = new Intent(activity,CUOrderDetailActivity.class);
								intent.putExtra("orderID", _OrderInfo.getId());
								startActivity(intent);
							}else if (status>2&&isOverOver!=1) {
								showText("提示", "其它师傅已接单，请再接再厉，期望下次合作。");
							}else {
								Intent intent = new Intent(activity,CUTaskDetailActivity.class);
								intent.putExtra("OrderInfo", _OrderInfo);
								startActivityForResult(intent, 5);
							}
						}
					}
					
				}
			},
			new MyAdapterOperateListener() {
				
				// Adapter operations are ignored on this page.
				@Override
				public void onAdapterOperate(int type) {
				}
			});
		// 每次选中本页都新建尾巴，先去掉上次加在本列表上的
		listView.removeFooterView((View) listView.getTag());
		listView.setTag(listView_footer);
		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);

		// Same load-more rule as the middle and right pages, working on the same shared paging
		// fields.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {// 滚动到最底部就进行数据加载

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						listView.onScrollStateChanged(view, scrollState);
						if (scrollState == SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view
										.getCount() - 1) {
							listView_footer.setVisibility(View.VISIBLE);
							if (loadState == STATE_IDLE) {
								loadState = STATE_LOAD;
								if (pageIndex < totalPage) {
									pageIndex++;
									listView_footer_more
											.setText(R.string.progress_loading);
									listView_footer_ProgressBar
											.setVisibility(View.VISIBLE);
									listType = LOADMORE;
									loadState = STATE_LOAD;
									refresh();
								} else {// 所有数据加载完毕
									loadState = STATE_IDLE;
									listView_footer_ProgressBar
											.setVisibility(View.GONE);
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
						listView.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

	/**
	 * 检查网络,并选择任务流程
	 */
	private void refresh() {
		// Chooses the request from flagType: 0 (left page) uses GETQUOTE, others use GETINFO.
		// Without a connection it only shows a message.
		if (NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			if (flagType==0) {
				customStack.NetWorkStack(GETQUOTE, 0);
			}else {
				customStack.NetWorkStack(GETINFO, 0);
			}
			
		} else {
			showText(R.string.open_net);
		}
	}
	
	
	/**
	 * Loads page 1 again as a REFRESH, so the rows are replaced without the INITLIST path.
	 */
	private void reLoad() {
		listType = REFRESH;
		pageIndex = 1;
		refresh();
	}

	@Override
	public void run() {
		String[] values;
		// currType was set by customStack's handler before loadData, so it selects the request to
		// perform.
		switch (currType) {
		 case GETINFO:
			 // Request parameters are key/value pairs in order; orderNo is left empty to list all
			 // orders of the chosen type.
			 values = new String[] {
				"pageIndex", pageIndex + "",
	    		"pageSize", pageSize + "",
				"type", paramtype+"",
				"orderNo", ""};
			data = RequestUrl.common(activity, RequestUrl.headServer, "orderlist",
							values, 0);
			// A message containing "超时" is treated as an expired session: the code logs in with
			// the stored account and repeats the request once if the login state is 1.
			if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data=RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if (data.getState()==1) {
					data = RequestUrl.common(activity, RequestUrl.headServer, "orderlist",
							values, 0);
				}
			}
			
			break;
		case UPPICTURE:
			 // Uploads the rotated file with the selected order id and the selected model's id.
			 data=RequestUrl.upHssPicture(activity, newFile, imgType, true, orderId,_orderSingleInfo.getId());
			if (data.getState()==0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data=RequestUrl.login(activity, userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if (data.getState()==1) {
					data=RequestUrl.upHssPicture(activity, newFile, imgType, true, orderId,_orderSingleInfo.getId());				}
			}
			break;
		case SUBIDS:
			// The ids go as the set's toString form, e.g. "[12, 15]", in the set's own order.
			values = new String[] {
				    "ids",itemSelected.toString()
			};
			data = RequestUrl.common(activity,RequestUrl.headServer,"assignok",values,0);
			if (data.getState()==0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity,userInfo.getUserAccount(),userInfo.getPwd(), 0);
				if (data.getState()==1){
					data = RequestUrl.common(activity,RequestUrl.headServer,"assignok",values,0);
				}
			}		
			break;
		case Notice:
			values = new String[] {
				    "appType","masterfurn"
			};
			// Announcement text for the app type, fetched through the RequestUrl overload that
			// takes no server head.
			data = RequestUrl.common(activity,"getadscontent",values);
			if (data.getState()==0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity,userInfo.getUserAccount(),userInfo.getPwd(), 0);
				if (data.getState()==1){
					data = RequestUrl.common(activity,"getadscontent",values);
				}
			}	
			break;
		case GETQUOTE:
			// The task list is filtered by the service city and address kept in MyApplication.
			values = new String[] {
				"pageIndex", pageIndex + "",
	    		"pageSize", pageSize + "",
	    		"cityID",MyApplication.serviceCityID + "",
	    		"address",MyApplication.address
			};
			data = RequestUrl.common(activity,RequestUrl.headServer,"ordertodolistonly",values,0);
			if (data.getState()==0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity,userInfo.getUserAccount(),userInfo.getPwd(),userInfo.getFlag());
				if (data.getState()==1){
					data = RequestUrl.common(activity,RequestUrl.headServer,"ordertodolistonly",values,0);
				}
			}
			break;
		case SaveInfo:
			// A direct quote reuses the task's current bizPrice together with the user's phone,
			// name and work address.
			values = new String[] {
			    "orderid",dataId+"","userTel",userInfo.getTel(),
			    "userName",userInfo.getName(),"price",_OrderInfo.getBizPrice()+"","userAddress",userLocation.getWorkAddress(),
			    "text","直接报价"
			};
			data = RequestUrl.common(activity,RequestUrl.headServer,"addQuote",values,0);
			if (data.getState()==0 && !StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
				data = RequestUrl.login(activity,userInfo.getUserAccount(),userInfo.getPwd(),userInfo.getFlag());
				if (data.getState()==1){
					data = RequestUrl.common(activity,RequestUrl.headServer,"addQuote",values,0);
				}
			}		
			break;
		default:
			break;
		}
		// The response state (0 = failure, otherwise success as handled below) becomes msg.what;
		// handler also reads the full result from data.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes any progress dialog first, whatever the request type was.
			if (loading != null) {
				loading.dismiss();
			}
			// Each branch sets currType back to -1 and reports it to customStack before acting on
			// the result.
			if (currType == UPPICTURE) {
				currType = -1;
				customStack.NetWorkStackUpState(currType);
				// On failure the server's message is shown; in both cases the list reloads.
				if (data.getState() == 0) {
					showText(data.getMessage());
				}else {
					showText(R.string.up_success);
				}
				loadListData();
			}else if (currType == SUBIDS) {
				currType = -1;
				customStack.NetWorkStackUpState(currType);
				if (data.getState() == 0) {
					showText(data.getMessage());
				}else {
					showText(R.string.submit_success);
				}
				itemSelected.clear();
				layout.setVisibility(View.GONE);
				loadListData();
			}else if (currType == Notice) {
				currType = -1;
				customStack.NetWorkStackUpState(currType);
				try {
					JSONArray jsonArray = new JSONArray(
							data.getData());
					if (jsonArray.length() > 0) {
						JSONObject json = jsonArray.getJSONObject(0);

						String content = "";
						if (json.has("content")) {
							content = json.getString("content");
						}
						if (!StringUnit.isNullOrEmpty(content)) {
							noticebox.setVisibility(View.VISIBLE);
							notice.setText(content);
							notice.init(activity.getWindowManager());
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
			}else if (currType == SaveInfo) {
				currType = -1;
				customStack.NetWorkStackUpState(currType);
				if (msg.what==0) {
					showText(data.getMessage(),false);
				}else {
					showText(data.getMessage(),false);
					loadListData();
				}
			}else if (currType == GETQUOTE) {
				currType = -1;
				customStack.NetWorkStackUpState(currType);
				// A failed load-more keeps the rows already shown and steps pageIndex back.
				if (msg.what == 0 && listType == LOADMORE) {
					loadMoreFailed(data.getMessage());
					return;
				}
				// The message carries the record count; StringUnit.getSize turns it and pageSize
				// into totalPage.
				totalPage = StringUnit.getSize(
						StringUnit.toInt(data.getMessage()), pageSize);
				ArrayList<OrderInfo> tempList = JsonData.getOrderTaskInfos(activity,
						data.getData());
				// On state 0 an INITLIST still swaps in the parsed list, so old rows do not
				// linger, and the empty panel is shown.
				if (msg.what == 0) {
					if (listType == INITLIST) {
						if (loading != null) {
							loading.dismiss();
						}
						OrderInfoList.clear();
						OrderInfoList = tempList;
						orderAdapter.addInfoList(OrderInfoList, true);
					}
					listView.onRefreshComplete(getString(R.string.refresh_update_time)
									+ DateUnit
											.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					String getMessage = "";
					if (data!=null) {
						getMessage=data.getMessage();
					}
					if (StringUnit.isNullOrEmpty(getMessage)) {
						setListDispaly(false);
					}else if (getMessage.indexOf("没有找到")==-1) {
						setListDispaly(false, getMessage);
					}else {
						setListDispaly(false);
					}
					// This last call sets the panel text to the fixed area message, replacing the
					// text chosen just above.
					setListDispaly(false,"您所选区域还没有可接的订单");
				} else {
					// On success the rows are replaced for INITLIST and REFRESH, or the new page
					// is appended for LOADMORE, and loadState goes back to idle.
					setListDispaly(true);
					switch (listType) {
					case INITLIST:
						if (loading != null) {
							loading.dismiss();
						}
						loadState = STATE_IDLE;
						OrderInfoList.clear();
						OrderInfoList = tempList;
						orderAdapter.addInfoList(OrderInfoList, true);
						break;
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time)
										+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						OrderInfoList.clear();
						OrderInfoList = tempList;
						orderAdapter.addInfoList(OrderInfoList, true);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar
								.setVisibility(View.GONE);
						// The new page is appended to the kept rows, and the adapter gets the
						// whole list with false as its flag.
						OrderInfoList.addAll(tempList);
						orderAdapter.addInfoList(OrderInfoList, false);
						loadState = STATE_IDLE;
						break;
					}
				}
			}
			else if (currType == GETINFO) {
				currType = -1;
				customStack.NetWorkStackUpState(currType);
				if (msg.what == 0 && listType == LOADMORE) {
					loadMoreFailed(data.getMessage());
					return;
				}
				totalPage = StringUnit.getSize(
						StringUnit.toInt(data.getMessage()), pageSize);
				ArrayList<OrderModel> tempList = JsonData.getOrderSingleInfos(activity,
						data.getData());
				if (msg.what == 0) {
					if (listType == INITLIST) {
						orderSingleInfos.clear();
						orderSingleInfos = tempList;
						adapter.addInfoList(orderSingleInfos, true);
					}
					// Exceptions from finishing the refresh header are swallowed so that the empty
					// panel is still updated.
					try {
						listView.onRefreshComplete(getString(R.string.refresh_update_time)
									+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
					} catch (Exception e) {
					}
					String getMessage = data.getMessage();
					if (StringUnit.isNullOrEmpty(getMessage)) {
						setListDispaly(false);
					}else if (getMessage.indexOf("没有找到")==-1) {
						setListDispaly(false, getMessage);
					}else {
						setListDispaly(false);
					}
				} else {
					setListDispaly(true);
					switch (listType) {
					case INITLIST:
						if (loading != null) {
							loading.dismiss();
						}
						loadState = STATE_IDLE;
						orderSingleInfos.clear();
						orderSingleInfos = tempList;
						adapter.addInfoList(orderSingleInfos, true);
						break;
					case REFRESH:
						listView.onRefreshComplete(getString(R.string.refresh_update_time)
									+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
						listView.setSelection(0);
						orderSingleInfos.clear();
						orderSingleInfos = tempList;
						adapter.addInfoList(orderSingleInfos, true);
						loadState = STATE_IDLE;
						break;
					case LOADMORE:
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar
								.setVisibility(View.GONE);
						orderSingleInfos.addAll(tempList);
							adapter.addInfoList(orderSingleInfos, false);
						loadState = STATE_IDLE;
						break;
					}
				}
			}
		}
	};
	
	
	
	/**
	 * Receives queued requests. what 0 carries an int "info" and other values carry a String
	 * "info". currType is stored before loadData so that run() sees the right type.
	 */
	CustomStack customStack = new CustomStack(new Handler(){

		@Override
		public void handleMessage(Message msgCS) {
			if (msgCS.what == 0) {
				Bundle extras = (Bundle) msgCS.obj;
				if (extras!=null) {
					currType=extras.getInt("cType");
					int info = extras.getInt("info"); 
					loadData(info);
				}

			} else {
				Bundle extras = (Bundle) msgCS.obj;
				if (extras!=null) {
					currType=extras.getInt("cType");
					String info = extras.getString("info"); 
					loadData(info);
				}
			}
		}
		
	});
	
	
	

	/**
	 * 加载更多失败：已加载的订单留在列表中，页码退回，可再次加载
	 */
	private void loadMoreFailed(String message) {
		// Undoes the increment made by the scroll listener: if page 3 fails, pageIndex goes back
		// to 2, so the next scroll to the bottom asks for page 3 again.
		pageIndex--;
		loadState = STATE_IDLE;
		listView_footer_more.setText(R.string.load_more);
		listView_footer_ProgressBar.setVisibility(View.GONE);
		showText(message);
	}

	
	/**
	 * 加载信息流程
	 */
	private void loadListData() {
		// Marks the reload time for the 30-second check in onActivityCreated.
		loadDate = DateUnit.getCurrtentTimeMillis();
		// INITLIST replaces the current list with page 1.
		listType = INITLIST;
		pageIndex = 1;
		// Same flagType choice as refresh(), but with a progress string and always page 1.
		if (flagType==0) {
			customStack.NetWorkStack(GETQUOTE, R.string.progress_loading);
		}else {
			customStack.NetWorkStack(GETINFO, R.string.progress_loading);
		}
		
	}

	private void upPicture() {
		// Choice 0 takes a photo and choice 1 picks from the gallery; the labels come from the
		// gravater array.
		String[] areas = getResources().getStringArray(R.array.gravater);
		MyDialogSelect pictureDialog = new MyDialogSelect(activity,
				getString(R.string.up_done_order), areas,
				new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						Intent intent;
						switch (id) {
						case 0:
							// A null file means no usable image directory, so the camera is not
							// started.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(activity,
									fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error);
								return;
							}
							intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write the full image into pictureFile;
							// the result comes back with request code 1.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(pictureFile));
							startActivityForResult(intent, 1);
							break;
						case 1:
							 intent = new Intent();

							 intent.addCategory(Intent.CATEGORY_OPENABLE);
							 // Uses ACTION_OPEN_DOCUMENT when MyApplication.isMaxKitKat is set and
							 // ACTION_GET_CONTENT otherwise, limited to JPEG; the result comes
							 // back with code 2.
							 if(MyApplication.isMaxKitKat){
								 intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							 }else{
								 intent.setAction(Intent.ACTION_GET_CONTENT);
							 }
							 intent.setType("image/jpeg");
							 startActivityForResult(intent, 2);

							break;
						default:
							break;
						}
					}
				});
		pictureDialog.show();
	}

	private void upLoadPciture() {
		// Uploads newFile, which holds the rotated picture by the time request code 3 returns
		// RESULT_OK.
		customStack.NetWorkStack(UPPICTURE,R.string.progress_uppicture);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Request codes: 1 camera, 2 gallery, 3 rotated picture ready, 4 reload, 5 reload only on
		// RESULT_OK.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！请从像册选择";
					showText(msg);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity ::  " + msg);
					}
					showText(msg);
					return;
				}	
				// The rotated copy goes to "new_" plus the same temporary name;
				// RotaPictureActivity gets both paths and type 2 and reports back as request 3.
				newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
				intent.setClass(activity, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);	
			}
			
			break;
			case 2:
				// The gallery branch checks only for a returned Intent, not for the result code.
				if (data!=null) {
					Uri uri = data.getData();
					// Tries the path from a non-standard Uri first and falls back to resolving the
					// Uri through the media store.
					String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
					if(StringUnit.isEmpty(filepath)){
						imgPath = FileUnit.getAbsoluteImagePath(activity, uri);
					}else{
						imgPath = filepath;
					}
					fileName = StringUnit.getTempFileName();					
					newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
					if (newFile == null) {
						showText(R.string.sdcard_error);
						break;
					}
					intent.setClass(activity, RotaPictureActivity.class);
					intent.putExtra("path", imgPath);
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 3);
				}		
				break;
			case 3:
				// Uploads only when rotation finished with RESULT_OK.
				if (resultCode == Activity.RESULT_OK) {
					upLoadPciture();
				}
				break;
				case 4:
					loadListData();
					break;
		case 5:
			if (resultCode == Activity.RESULT_OK)
				loadListData();
			break;
		}
	}

	private void setPageChange() {

		// Pages are the three fixed views; instantiateItem returns the view itself, so
		// isViewFromObject compares by identity.
		viewPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(pageViews.get(arg1));
				return pageViews.get(arg1);
			}
		};
		viewPager.setAdapter(viewPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Indicator offsets of the middle and right tabs; on a 1080 px screen, one is 360 and
			// two is 720.
			int one = mScreenWidth / 3;
			int two = one * 2;

			@Override
			public void onPageSelected(int position) {
				// Any page change leaves multi-select mode and hides its action bar.
				isMulChoice=false;
				layout.setVisibility(View.GONE);
				switch (position) {
				case LEFT:
					// flagType 0 makes refresh and loadListData use GETQUOTE; the left list gets a
					// new TaskAdapter.
					flagType=0;
					listView=listView_left;
					runTxt.setTextColor(getResources().getColor(
							R.color.text_select));
					midTxt.setTextColor(getResources().getColor(
							R.color.text_normal));
					overTxt.setTextColor(getResources().getColor(
							R.color.text_normal));
					// The indicator slides from the previous tab's offset to the new tab's offset.
					if (currIndex == MID) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == RIGHT) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					initLeftView();
					break;
				case MID:
					// Middle page: orders of type 0 through GETINFO, with a new OrderAdapter.
					paramtype = 0;
					flagType=1;
					listView=listView_mid;
					runTxt.setTextColor(getResources().getColor(
							R.color.text_normal));
					midTxt.setTextColor(getResources().getColor(
							R.color.text_select));
					overTxt.setTextColor(getResources().getColor(
							R.color.text_normal));
					if (currIndex == LEFT) {
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (currIndex == RIGHT) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					initListView();
					break;
				case RIGHT:
					// Right page: orders of type 2, also through GETINFO.
					paramtype = 2;
					flagType=2;
					listView=listView_right;
					runTxt.setTextColor(getResources().getColor(
							R.color.text_normal));
					midTxt.setTextColor(getResources().getColor(
							R.color.text_normal));
					overTxt.setTextColor(getResources().getColor(
							R.color.text_select));
					if (currIndex == LEFT) {
						animation = new TranslateAnimation(0, two, 0, 0);
					} else if (currIndex == MID) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					initListView();
					
					break;
				}
				// currIndex must change before loadListData so that later setListDispaly calls
				// target the new page.
				currIndex = position;
				animation.setFillAfter(true); // True:图片停在动画结束位置
				animation.setDuration(300);
				currentImg.startAnimation(animation);
				// Every page selection rebuilds that page's adapter and reloads its page 1.
				loadListData();
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

	}

	/**
	 * Bundles the hosting activity passes to this fragment are ignored.
	 */
	@Override
	public void onActivityToFragment(String tabID, Bundle extras) {
		
	}

}
