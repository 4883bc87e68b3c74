/*
 * Shows one master's profile on two ViewPager pages: a detail page and a paged comment list. The
 * profile comes from the intent's CUMasterInfo, or is fetched by user id when only an id is
 * passed. run() does the network request chosen by currType on a worker thread and posts the reply
 * to the handler. The handler parses it as profile JSON or as a comment page, according to the
 * type the request carried. Selecting the comment page sets currType to ListInfo, rebuilds the
 * list and reloads page one; selecting the detail page sets it back to GetInfo.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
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

import com.galdevex.R;
import com.galdevex.adapter.CUCommentAdapter;
import com.galdevex.bean.CUMasterInfo;
import com.galdevex.bean.CommentModel;
import com.galdevex.bean.DataInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.map.MapShowActivity;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.FloatUnit;
import com.galdevex.unit.PullCitys;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 师傅详情
 */
public class CUMasterDetailActivity extends BaseActivity {
	// 获取标识
	private static final int GetInfo = 0;
	/**
	 * Request type for the comment list; the handler checks it against msg.arg1.
	 */
	private static final int ListInfo = 1;
	// listview显示状态
	private static final int INITLIST = 1, REFRESH = 2, LOADMORE = 3;
	/**
	 * Set to INITLIST, REFRESH or LOADMORE before each list request, so the handler knows whether
	 * to replace the list, stop the pull header, or append and reset the footer.
	 */
	private int listType;//列表类型
	/**
	 * Selects the request made in run(): 0 is GetInfo, 1 is ListInfo. run() sends it with the reply,
	 * and the handler reads the reply by that type.
	 */
	private int currType = GetInfo;
	// 头部控件
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private View leftView;
	private View rightList;// View2
	private TextView detail, quote;
	private ImageView currentImg;
	// viewpager 相关类
	private ViewPager viewPager;
	private PagerAdapter viewPagerAdapter;
	private List<View> pageViews;
	private int currIndex = 0;

	// 数据类
	private CUMasterInfo masterInfo;
	// 角色类型 1为师傅
	private int userType = 1;
	private String userStr = "师傅";

	// 详情用控件
	private TextView muser_memo, muser_real, muser_addr;
	private TextView muser_acceptnum, muser_comment, muser_addrs,
			muser_task;
	private TextView muser_show_addr;
	private ImageView muser_head, muser_suc, muser_addShow;
	private LinearLayout muser_honor, muser_address_layout,muser_show_address_layout;// 荣誉
	private TextView muser_name;// 师傅姓名
	private TextView muser_price, muser_taidu, muser_zhiLiang, muser_time;// 星星
	private BitmapManager bmpManager;
	// 列表
	private RefreshListView listView;
	private ArrayList<CommentModel> CommentModelList = new ArrayList<CommentModel>(); // 数据
	private CommentModel _CommentModel = new CommentModel();
	private TextView listView_footer_more; // 数据加载指示器
	private ProgressBar listView_footer_ProgressBar; // 进度圈
	private View listView_footer; // listView底部组件
	private CUCommentAdapter commentAdapter; // 适配器
	/**
	 * STATE_IDLE or STATE_LOAD; the scroll listener starts a load-more only when idle, so a second
	 * bottom-reach during a request does nothing.
	 */
	private int loadState;
	// 加载状态 空闲，加载中
	static final int STATE_IDLE = 1;
	static final int STATE_LOAD = 2;
	// 当前页，总页数、分页大小
	private int pageIndex = 1, totalPage;
	/**
	 * Sent as "pageSize" and also used with the reply's total count to derive totalPage.
	 */
	private int pageSize = 10;
	/**
	 * Incremented by every GenerateTextView call; loadView clears the honor row but does not reset
	 * this count.
	 */
	private int addViewNum = 0;// 记录荣誉数
	/**
	 * User id sent as "userid" in both requests; taken from the "id" extra or from the passed
	 * CUMasterInfo.
	 */
	private int muserID=0;
	/**
	 * Runs on the main thread. run() posts the reply's state as msg.what, its request type as
	 * msg.arg1 and the reply itself as msg.obj, so a tab switched meanwhile changes neither.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed request still posts its DataInfo, so data is not null for anything run()
			// sends.
			DataInfo data = (DataInfo) msg.obj;
			if (loading != null)
				loading.dismiss();
			// Profile reply: only the first element of the JSON array is read into a new
			// CUMasterInfo, which replaces masterInfo before the view is redrawn. An empty array
			// leaves the old profile, and parse errors are printed and ignored.
			if (msg.arg1 == GetInfo) {
				try {
					CUMasterInfo info = new CUMasterInfo();
					JSONArray jsonArray = new JSONArray(data.getData());
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject json = jsonArray.getJSONObject(0);
						JsonData.convertJsonToModel(info, json);
						masterInfo = info;
						loadView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.arg1 == ListInfo) {
				// State 0 means failure: the message is shown. A refresh just stops its header,
				// while a failed load-more steps pageIndex back, so the next scroll asks for the
				// same page again (e.g. 2→3 fails, back to 2).
				if (msg.what == 0) {
					showText(data.getMessage());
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
					// 获取总条数
					int allCount = StringUnit.toInt(data.getMessage());
					// 计算总页数
					totalPage = StringUnit.getSize(allCount, pageSize);
					// Parsed before the switch, so every list case below works on the same new
					// page of comments.
					ArrayList<CommentModel> tempList = JsonData
							.getComments(CUMasterDetailActivity.this,
									data.getData());
					if (msg.what != 0) {
						switch (listType) {
						// INITLIST and REFRESH replace the list with the new page. LOADMORE
						// appends to it, so later pages add to whatever list the last first-page
						// load left.
						case INITLIST:
							if (loading != null)
								loading.dismiss();
							loadState = STATE_IDLE;
							CommentModelList.clear();
							CommentModelList = tempList;
							commentAdapter
									.addInfoList(CommentModelList, true);
							break;
						case REFRESH:
							listView.onRefreshComplete(getString(R.string.refresh_update_time)
									+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
							listView.setSelection(0);
							CommentModelList.clear();
							CommentModelList = tempList;
							commentAdapter
									.addInfoList(CommentModelList, true);
							loadState = STATE_IDLE;
							break;
						case LOADMORE:
							listView_footer_more.setText(R.string.load_more);
							listView_footer_ProgressBar
									.setVisibility(View.GONE);
							// The adapter gets the whole grown list, with false instead of the
							// true passed on a replace.
							CommentModelList.addAll(tempList);
							commentAdapter.addInfoList(CommentModelList, false);
							loadState = STATE_IDLE;
							break;
						}
					} else {
						if (listType == INITLIST) {
							CommentModelList.clear();
							CommentModelList = tempList;
							commentAdapter
									.addInfoList(CommentModelList, true);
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
					}
				}
			} else {
				if (msg.what == 0) {
					showText(data.getMessage());
				} else {
					finish();
				}
			}
		}
	};

	/**
	 * The setup order matters: setView reads the extras and finds the header views, initView
	 * inflates the two pages, initviewPager finds the detail page's views, and loadView fills
	 * them. When setView calls finish(), viewPager stays null, so the adapter setup and loadView
	 * both skip their work.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_master_detail_layout);
		setView();
		initView();
		initviewPager();
		loadView();
	}

	/**
	 * 设置View
	 */
	private void setView() {
		// The profile can arrive whole as a serialized extra. Otherwise only the "id" extra is
		// used, defaulting to the current muserID of 0.
		masterInfo = (CUMasterInfo) getIntent().getSerializableExtra(
				"CUMasterInfo");
		muserID=getIntent().getIntExtra("id", muserID);
		// With neither a profile nor a positive id, there is nothing to show or fetch.
		if (masterInfo == null && muserID<=0) {
			finish();
		} else {
			backBtn = (ImageButton) findViewById(R.id.top_layout_back);
			sureBtn = (Button) findViewById(R.id.top_layout_sure);
			titleTxt = (TextView) findViewById(R.id.top_layout_title);
			titleTxt.setText(userStr + "详情");
			backBtn.setOnClickListener(this);
			sureBtn.setOnClickListener(this);
			viewPager = (ViewPager) findViewById(R.id.detali_viewpager);
			detail = (TextView) findViewById(R.id.title_two_left);
			quote = (TextView) findViewById(R.id.title_two_right);
			currentImg = (ImageView) findViewById(R.id.title_two_img);
			// The tab cursor is half the screen wide and 8 px high, so moving it by mScreenWidth /
			// 2 puts it under the other tab.
			currentImg.setLayoutParams(new FrameLayout.LayoutParams(//设置游标的宽度
					mScreenWidth / 2, 8));
			detail.setText(userStr+"介绍");
			quote.setText("评价");
			detail.setOnClickListener(this);
			quote.setOnClickListener(this);
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(
					getResources(), R.drawable.headimg), mScreenWidth,
					mScreenHeight);
			muser_name = (TextView) findViewById(R.id.muser_name);
			muser_addrs = (TextView) findViewById(R.id.muser_addrs);
			muser_task = (TextView) findViewById(R.id.muser_task);
			muser_acceptnum = (TextView) findViewById(R.id.muser_acceptnum);
			muser_comment = (TextView) findViewById(R.id.muser_comment);
			muser_suc = (ImageView) findViewById(R.id.muser_suc);
			muser_head = (ImageView) findViewById(R.id.muser_head);
			// With only an id, the profile is fetched; currType starts as GetInfo, so run() asks
			// for "masterdetail". A passed profile supplies its own user id instead.
			if(masterInfo==null){
				loadData(0);
			}else{
				muserID=masterInfo.getUserID();
			}
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// The two pages are inflated once and kept in pageViews; the adapter hands out these same
		// instances rather than building new ones.
		leftView = getLayoutInflater().inflate(
				R.layout.cu_master_detail_left_layout, null);
		rightList = getLayoutInflater().inflate(
				R.layout.refresh_right_layout, null);
		listView = (RefreshListView) rightList
				.findViewById(R.id.invite_right_listview);
		pageViews = new ArrayList<View>();
		pageViews.add(0, leftView);
		pageViews.add(1, rightList);
		setPageChange();
	}

	private void initviewPager() {
		muser_memo = (TextView) leftView.findViewById(R.id.muser_memo);
		muser_real = (TextView) leftView.findViewById(R.id.muser_real);
		muser_addr = (TextView) leftView.findViewById(R.id.muser_addr);
		muser_addShow = (ImageView) leftView.findViewById(R.id.muser_addShow);
		muser_honor = (LinearLayout) leftView.findViewById(R.id.muser_honor);
		muser_address_layout = (LinearLayout) leftView.findViewById(R.id.muser_address_layout);
		
		muser_show_addr=(TextView) leftView.findViewById(R.id.muser_show_addr);
		muser_show_address_layout=(LinearLayout)leftView.findViewById(R.id.muser_show_address_layout);
		
		muser_price = (TextView) leftView.findViewById(R.id.muser_price);
		muser_taidu = (TextView) leftView.findViewById(R.id.muser_taidu);
		muser_zhiLiang = (TextView) leftView.findViewById(R.id.muser_zhiLiang);
		muser_time = (TextView) leftView.findViewById(R.id.muser_time);
	}

	/**
	 * 加载View数据
	 */
	private void loadView() {
		// The viewPager check keeps this from touching views when setView finished early.
		// masterInfo is null until the fetched profile arrives, at which point the handler calls
		// this again.
		if (viewPager != null && masterInfo != null) {
			String tmp = masterInfo.getName();
			if (!StringUnit.isNullOrEmpty(tmp)) {
				// Only the first character is kept before "师傅": "张三" shows as "张师傅", while a
				// one-character name is shown unchanged.
				if (tmp.length() > 1)
					tmp = tmp.substring(0, 1) + "师傅";
				muser_name.setText(tmp);// 姓名
			}
			// The service city wins, then the home city; if both are 0 or below, "全国" is shown.
			int cityID = masterInfo.getServicecityID();
			if (cityID <= 0)
				cityID = masterInfo.getCityid();
			if (cityID <= 0)
				tmp = "全国";
			else
				tmp = PullCitys.getAddress(this, cityID, false);
			muser_addrs.setText(tmp);// 服务城市
			// Earnest money is shown in green only when the flag is 1 and the amount is positive;
			// otherwise the text keeps its layout value.
			if (masterInfo.getHasEarnest() == 1
					&& masterInfo.getEarnestMoney() > 0) {
				muser_task.setText(FloatUnit.toString(masterInfo.getEarnestMoney()));
				muser_task.setTextColor(getResources().getColor(R.color.green));
			}// 金额
			muser_acceptnum.setText(masterInfo.getCountSuc() + "");//多少单
			// Rounded to a whole percent: 0.876 gives (int)(87.6 + 0.5) = 88, shown as "88%".
			// Values of 0 or less, or 1 or more, show "100%".
			float ftmp = masterInfo.getReputably();
			tmp = "100%";
			if (ftmp < 1 && ftmp > 0)
				tmp = (int) (ftmp * 100 + 0.5) + "%";
			muser_comment.setText(tmp);// 好评率
			// Tag, summary, work experience and detail are joined, each followed by "\n".
			tmp = "";
			if (!StringUnit.isNullOrEmpty(masterInfo.getTag()))
				tmp += masterInfo.getTag() + "\n";
			if (!StringUnit.isNullOrEmpty(masterInfo.getSummary()))
				tmp += masterInfo.getSummary() + "\n";
			if (!StringUnit.isNullOrEmpty(masterInfo.getWorkExp()))
				tmp += masterInfo.getWorkExp() + "\n";
			if (!StringUnit.isNullOrEmpty(masterInfo.getDetail()))
				tmp += masterInfo.getDetail() + "\n";
			// The trailing newline is dropped only when the text is longer than 2: "ab\n" becomes
			// "ab", but "a\n" is kept as is.
			if (!StringUnit.isNullOrEmpty(tmp)) {
				if (tmp.length() > 2)
					tmp = tmp.substring(0, tmp.length() - 1);
				muser_memo.setText(tmp);// 简介
			}
			// IsRName 1 shows the verified icon and text in green; any other value shows
			// unverified.
			if (masterInfo.getIsRName() == 1) {
				muser_suc.setImageResource(R.drawable.stateover);
				muser_real.setText("已认证");
				muser_real.setTextColor(getResources().getColor(R.color.green));
			}else{
				muser_real.setText("未认证");
				muser_suc.setImageResource(R.drawable.statenormal);
			}
			// With no address the map icon is hidden and no click listener is set. Otherwise,
			// tapping the row opens MapShowActivity with the address and its coordinates.
			tmp = masterInfo.getAddress();
			if (StringUnit.isNullOrEmpty(tmp)) {
				muser_addShow.setVisibility(View.GONE);
			} else {
				muser_address_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(CUMasterDetailActivity.this,MapShowActivity.class);
						intent.putExtra("address", masterInfo.getAddress());
						intent.putExtra("lng", masterInfo.getLng());
						intent.putExtra("lat", masterInfo.getLat());
						startActivity(intent);
					}
				});
			}
			muser_addr.setText(tmp);
			String showAddress=masterInfo.getShowAddress();
			// The second address is hidden when empty or when it already contains the main
			// address. An empty or missing main address hides this row too.
			if(StringUnit.isNullOrEmpty(showAddress)||StringUnit.isNullOrEmpty(tmp)||showAddress.indexOf(tmp)>-1){
				muser_show_address_layout.setVisibility(View.GONE);
			}else{
				muser_show_addr.setText(showAddress);
				muser_show_address_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(CUMasterDetailActivity.this,MapShowActivity.class);
						intent.putExtra("address", masterInfo.getShowAddress());
						intent.putExtra("lng", masterInfo.getShowLng());
						intent.putExtra("lat", masterInfo.getShowLat());
						startActivity(intent);
					}
				});
			}
			// Cleared first so a second loadView, after the fetched profile arrives, does not
			// double the tags.
			muser_honor.removeAllViews();// 清空荣誉
			if (masterInfo.getIsRecommend() == 1) {
				muser_honor.addView(GenerateTextView("推荐"));
			}// 推荐
			if (masterInfo.getIsStar() == 1) {
				muser_honor.addView(GenerateTextView("明星"));
			}// 明星
			if (masterInfo.getIsDaren() == 1) {
				muser_honor.addView(GenerateTextView("达人"));
			}// 达人
			muser_price.setText(StringUnit.GetStar(masterInfo.getServicePrice(), 5));
			muser_taidu.setText(StringUnit.GetStar(masterInfo.getServiceAttitude(), 5));
			muser_zhiLiang.setText(StringUnit.GetStar(masterInfo.getServiceQuality(), 5));
			muser_time.setText(StringUnit.GetStar(masterInfo.getServicePunctuality(), 5));// 星星
			String imgStr = masterInfo.getHeadImage();
			if (!StringUnit.isNullOrEmpty(imgStr)) {
				// The head image is requested at 0.6 of pxFromDp, square, through the small-image
				// URL.
				int width = (int) (pxFromDp * 0.6);
				bmpManager.loadCutPic(this,
						StringUnit.getSmallImgUrl(imgStr),
						muser_head, width, width);
			} else {
				muser_head.setImageResource(R.drawable.headimg);
			}
		}
	}

	/**
	 * Builds one orange, 12-size tag label with a 10 px left and 5 px bottom margin, for the honor
	 * row.
	 */
	private TextView GenerateTextView(String name) {
		TextView txtlayout = new TextView(this);
		txtlayout.setTextColor(getResources().getColor(R.color.corange));
		LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		txtparams.setMargins(10, 0, 0, 5);
		txtlayout.setLayoutParams(txtparams);
		txtlayout.setText(name);
		txtlayout.setTextSize(12);
		addViewNum++;
		return txtlayout;
	}

	/**
	 * Header buttons and the two tab titles route here; a tab title only moves the pager, and the
	 * page listener does the rest.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.muser_head:
			// The head image string is split on commas into a URL array for PhotosActivity,
			// opening at the first one.
			String imgStr = masterInfo.getHeadImage();
			Intent picintent = new Intent();
			picintent.putExtra("urlArray", imgStr.split(","));
			picintent.putExtra("index", 0);
			picintent.setClass(this, PhotosActivity.class);
			startActivity(picintent);
			break;
		case R.id.title_two_left:
			viewPager.setCurrentItem(0);
			break;
		case R.id.title_two_right:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Runs on the worker thread started by refresh(). Both requests follow the same pattern: if
	 * the first reply fails with a message containing "超时", it logs in again with the stored
	 * account and repeats the request once when login returns state 1.
	 */
	@Override
	public void run() {
		DataInfo data = new DataInfo();
		// currType is copied once so the request and the type sent with the reply agree, even if a
		// tab switch changes currType during the request.
		int type = currType;
		switch (type) {
		case ListInfo:
			String[] values = { "pageIndex", pageIndex + "", "pageSize",
					pageSize + "", "typeID", "0", "userid",muserID + "" };
			data = RequestUrl.common(this, RequestUrl.headAllpt,
					"getcommentlist", values, 0);
			if (data.getState() == 0) {
				if (!StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {// 超时
                    data = RequestUrl.login(CUMasterDetailActivity.this, userInfo
                            .getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.common(this, RequestUrl.headAllpt,
								"getcommentlist", values, 0);
					}
				}
			}
			break;
		case GetInfo:
			String dataparams[] = { "isService", "0", "userid", muserID + "" };
			data = RequestUrl.common(this, RequestUrl.headServer,
					"masterdetail", dataparams, 0);
			if (data.getState() == 0) {
				if (!StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					data = RequestUrl.login(CUMasterDetailActivity.this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						data = RequestUrl.common(this, RequestUrl.headServer, 
								"masterdetail", dataparams, 0);
					}
				}
			}
			break;
		}
		// State goes in what, request type in arg1 and the reply in obj. A failed re-login sends
		// the login reply itself, under this request's type.
		handler.sendMessage(handler.obtainMessage(data.getState(), type, 0, data));
	}

	/**
	 * 加载评论列表
	 */
	private void loadListData() {
		// Starts a fresh first-page list load, passing the loading text resource to the inherited
		// loadData.
		listType=INITLIST;
		pageIndex = 1;
		loadData(R.string.progress_loading);
	}

	/**
	 * Used for pull-to-refresh and load-more: it runs run() on a new thread when a network is
	 * available, otherwise it only shows the open_net message.
	 */
	private void refresh() {
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}

	/**
	 * viewpager页面切换方法
	 */
	private void setPageChange() {
		if (viewPager != null) {
			// Two fixed pages: instantiateItem adds the stored view and returns it as the key, so
			// isViewFromObject can compare by identity.
			viewPagerAdapter = new PagerAdapter() {
				@Override
				public int getCount() {
					return pageViews.size();
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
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
				// Cursor offset between the tabs, half the screen width to match the cursor width
				// set in setView.
				int one = mScreenWidth / 2; // 页卡1 -> 页卡2 偏移量
				int two = mScreenWidth;
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int id) {
					Animation animation = null;
					switch (id) {
					case 0:
						// Returning to the detail page switches requests back to the profile; the
						// cursor slides from one to 0 only when coming from page 1.
						currType = GetInfo;
						detail.setTextColor(getResources().getColor(
								R.color.green));
						quote.setTextColor(getResources().getColor(
								R.color.text_normal));
						if (currIndex == 1) {
							animation = new TranslateAnimation(one, 0, 0, 0);
						}
						break;
					case 1:
						// The comment page sets the list request type before initListView and
						// loadListData, so the load that follows asks for "getcommentlist".
						currType = ListInfo; 
						detail.setTextColor(getResources().getColor(
								R.color.text_normal));
						quote.setTextColor(getResources().getColor(
								R.color.green));
						if (currIndex == 0) {
							animation = new TranslateAnimation(0, one, 0, 0);
						}
						// Runs on every selection of page 1, building a new footer and adapter and
						// reloading from page one.
						initListView();// 初始化列表控件
						loadListData();
						break;
					}
					currIndex = id;
					animation.setFillAfter(true);// true:图片停在动画结束位置
					animation.setDuration(300);
					currentImg.startAnimation(animation);
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

		}
	}

	/**
	 * 初始化ListView控件及适配器
	 */
	private void initListView() {
		listView_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);

		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		float pxdp = getResources().getDimension(R.dimen.space_size80);//设置缩略图的大小
		// Thumbnails in comments are sized by the space_size80 dimension.
		commentAdapter = new CUCommentAdapter(CUMasterDetailActivity.this, pxdp,
				new OnMyClickListener() {
					// A non-empty text from the adapter is shown and triggers a first-page reload,
					// returning true; empty text returns false and changes nothing.
					public Boolean onMyClick(String text) {
						if (!StringUnit.isEmpty(text)) {
							showText(text);
							loadListData();
							return true;
						} else {
							return false;
						}

					}
				}, new OnMyItemClickListeners() {
					@Override
					public void onMyItemClick(int type, Bundle bodleValue) {
					}
				});
		listView.addFooterView(listView_footer);
		listView.setAdapter(commentAdapter);

		// Events are passed on to listView's own handlers so the pull-to-refresh view still tracks
		// scrolling.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Load-more fires when scrolling stops with the last position visible, i.e. the
				// footer added above.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);
					// 加载更多
					if (loadState == STATE_IDLE) {
						// Marked loading before the page check; the else branch sets it back to
						// idle when no page remains.
						loadState = STATE_LOAD;
						// pageIndex is advanced before the request, and the handler steps it back
						// on failure.
						if (pageIndex < totalPage) {
							pageIndex += 1;
							listView_footer_more
									.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							// No more pages: the footer shows load_over when there was more than
							// one page; with a single page its text is hidden.
							loadState = STATE_IDLE;
							listView_footer_ProgressBar
									.setVisibility(View.GONE);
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
		// Pull-to-refresh restarts at page one and marks REFRESH, so the handler replaces the list
		// and stops the header.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listType = REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}
}
