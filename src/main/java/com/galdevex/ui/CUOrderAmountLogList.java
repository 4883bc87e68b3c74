/*
 * Shows the money details of one order, passed in as the "model" intent extra, on two ViewPager
 * pages. The left page is a breakdown of charges built row by row from an "orderpricelist" reply.
 * The right page is a paged, pull-to-refresh list of amount log entries from "orderamountloglist".
 * The activity is its own Runnable: refresh() starts run() on a new thread, run() makes the
 * request chosen by currType and posts one message, and handler then fills the left page or
 * updates the list according to listType on the main thread. Page selection sets currType, so it
 * decides which request later runs make. pageIndex, totalPage and loadState are shared by the
 * scroll listener, the handler and run().
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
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
import com.galdevex.adapter.CUOrderAmountLogAdapter;
import com.galdevex.bean.CUOrderAmountLogModel;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.bean.OrderPriceModel;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单金额明细页面：左侧为费用明细，右侧为金额流水列表
 */
public class CUOrderAmountLogList extends BaseActivity {

   private ViewPager viewPager;//页卡内容
   /**
    * Indexed by LEFT and RIGHT; the pager adapter and onPageSelected both rely on position 0 being
    * the breakdown and position 1 the log list.
    */
   private List<View> pageViews;// Tab页面列表
   private View leftView;
   private View rightList;
   private PagerAdapter viewPagerAdapter;
   private ImageButton backBtn;
   private Button sureBtn;
   private TextView titleTxt;

   /**
    * Chooses which request run() makes. It starts as GetInfo, so the first load in onCreate asks
    * for the breakdown; onPageSelected sets ListInfo for page 1 and GetInfo for page 0.
    */
   private int currType = GetInfo;

   private OrderModel orderInfo;
   private static final int LEFT = 0;
   private static final int RIGHT = 1;

   /**
    * 首页顶部两个Button
    */
   private TextView leftTitle;
   private TextView rightTitle;
   /**
    * Sized to half the screen width in setView and slid by half a screen in onPageSelected, so it
    * sits under the title of the selected page.
    */
   private ImageView currentImg;// 页卡头标
   /**
    * onPageSelected compares this with the new page to choose the slide direction.
    */
   private int currIndex = 0;// 当前页卡编号

   /**
    * 列表部分
    */
   private ArrayList<CUOrderAmountLogModel> CUOrderAmountLogModelList = new ArrayList<CUOrderAmountLogModel>();
   /**
    * The list entry last picked through the adapter's item callback, found by id in
    * CUOrderAmountLogModelList.
    */
   private CUOrderAmountLogModel _CUOrderAmountLogModel = new CUOrderAmountLogModel();
   private CUOrderAmountLogAdapter logAdapter;
   private RefreshListView listView;
   private View listView_footer;
   private TextView listView_footer_more;
   private ProgressBar listView_footer_ProgressBar;
   private LinearLayout listnotdata;
   private LinearLayout listnotdatabox;
   private TextView listnotdatatext;

   private TextView order_price;
   private TextView order_price_ext;

   private TextView leftorder_price;
   private LinearLayout contentbox;
   /**
    * Raw breakdown data from a successful GetInfo reply; loadLeftView parses it.
    */
   private String listData;

   /**
    * Sent with every log list request, and used with the reply's message to work out totalPage.
    */
   private int pageSize = 15;
   /**
    * One-based page last requested. An initial load or a refresh resets it to 1, and each
    * next-page request raises it by one.
    */
   private int pageIndex = 1;
   /**
    * Zero until the first log list reply, so reaching the bottom before then asks for no further
    * page.
    */
   private int totalPage = 0;

   /**
    * loadState starts at 0, which is neither value, so no next page is asked for until a
    * successful list reply sets STATE_IDLE.
    */
   private static final int STATE_IDLE = 1;
   private static final int STATE_LOAD = 2;
   /**
    * Guards paging: while it is STATE_LOAD, reaching the bottom starts no further request. A
    * successful reply, or a failed next page, sets it back to STATE_IDLE.
    */
   private int loadState;

   /**
    * listType values say which list request is in flight; each is set before its request, and the
    * handler reads it when the reply arrives.
    */
   private static final int INITLIST = 1;
   private static final int REFRESH = 2;
   private static final int LOADMORE = 3;

   private int listType;

   /**
    * currType values; run() also sends the one it used back as the message's arg1.
    */
   private static final int ListInfo = 0;
   private static final int GetInfo = 1;

   /**
    * Id of the entry last picked in the list; it is set only when that id is found among the
    * loaded entries.
    */
   private int dataId;

   /**
    * 处理后台线程的请求结果
    */
   private Handler handler = new Handler() {
      // Runs on the main thread. msg.what is the reply state from run(): 0 takes the failure
      // branch, and any other value counts as success.
      @Override
      public void handleMessage(Message msg) {
         // The reply and the kind of request it answers come with the message, so the branch
         // follows the request sent, whichever page is current at that moment.
         DataInfo data = (DataInfo) msg.obj;
         int currType = msg.arg1;
         if (loading != null) {
            loading.dismiss();
         }
         if (currType == ListInfo) {
            // Worked out before the success check, so a failed reply also overwrites totalPage
            // from its message and pageSize.
            totalPage = StringUnit.getSize(
                  StringUnit.toInt(data.getMessage()), pageSize);
            ArrayList<CUOrderAmountLogModel> tempList = JsonData.getOrderAmountModels(CUOrderAmountLogList.this,data.getData());
            // On failure an initial load still replaces the list with whatever was parsed,
            // onRefreshComplete is called for any listType, and the empty view is shown unless a
            // next page failed over the rows shown.
            if (msg.what == 0) {
               if (listType == INITLIST) {
                  CUOrderAmountLogModelList.clear();
                  CUOrderAmountLogModelList = tempList;
                  logAdapter.addInfoList(CUOrderAmountLogModelList, true);
               } else if (listType == LOADMORE) {
                  // The failed page is asked again on the next scroll.
                  totalPage = pageIndex;
                  pageIndex--;
                  loadState = STATE_IDLE;
                  listView_footer_more.setText(R.string.load_more);
                  listView_footer_ProgressBar.setVisibility(View.GONE);
               }
               listView.onRefreshComplete(getString(R.string.refresh_update_time)+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
               listView.setSelection(0);
               if (data != null) {
                  String getmsg = data.getMessage();
                  // Messages containing 没有找到 are not passed to showText, but the empty view below
                  // still appears.
                  if (!StringUnit.isNullOrEmpty(getmsg)
                        && getmsg.indexOf("没有找到") == -1) {
                     showText(getmsg, false);
                  }
               }
               // Only a failed next page keeps the list visible; any other failure hides it behind
               // the tap-to-reload empty view.
               setListDispaly(listType == LOADMORE,"暂无数据！");
            } else {
               setListDispaly(true);
               switch (listType) {
               case INITLIST:
                  if (loading != null) {
                     loading.dismiss();
                  }
                  // A successful first page turns paging on, moving loadState out of its initial
                  // 0.
                  loadState = STATE_IDLE;
                  CUOrderAmountLogModelList.clear();
                  CUOrderAmountLogModelList = tempList;
                  // A replaced list is passed with true; the LOADMORE branch passes the whole
                  // grown list with false.
                  logAdapter.addInfoList(CUOrderAmountLogModelList, true);
                  break;
               case REFRESH:
                  listView.onRefreshComplete(getString(R.string.refresh_update_time)+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
                  listView.setSelection(0);
                  CUOrderAmountLogModelList.clear();
                  CUOrderAmountLogModelList = tempList;
                  logAdapter.addInfoList(CUOrderAmountLogModelList, true);
                  loadState = STATE_IDLE;
                  break;
               case LOADMORE:
                  listView_footer_more.setText(R.string.load_more);
                  listView_footer_ProgressBar.setVisibility(View.GONE);
                  // New rows are appended to the rows already shown, and the adapter gets the
                  // whole list, not only the new page.
                  CUOrderAmountLogModelList.addAll(tempList);
                  logAdapter.addInfoList(CUOrderAmountLogModelList, false);
                  loadState = STATE_IDLE;
                  break;
               default:
                  break;
               }
            }
         } else if(currType == GetInfo) {
            // Only a successful breakdown reply is used. On failure the left page keeps just the
            // price set in initLeftView.
            if (msg.what != 0) {
               listData = data.getData();
               loadLeftView();
            }
         }
      };
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.public_viewpager_two_layout);

      // An order is required; without the "model" extra the activity closes before any view is set
      // up.
      orderInfo = (OrderModel) getIntent().getSerializableExtra("model");
      if (orderInfo == null) {
         finish();
      } else {
         // Order matters: setView finds viewPager, which setPageChange inside initView needs, and
         // the page views must be inflated before initLeftView and initRightView look inside them.
         setView();
         initView();
         initLeftView();
         initRightView();
         // currType is still GetInfo here, so this first load is for the breakdown; the log list
         // loads when page 1 is selected.
         loadData(0);
      }
   }

   private void setView() {
      backBtn = (ImageButton) findViewById(R.id.top_layout_back);
      sureBtn = (Button) findViewById(R.id.top_layout_sure);
      titleTxt = (TextView) findViewById(R.id.top_layout_title);
      viewPager = (ViewPager) findViewById(R.id.detali_viewpager);
      leftTitle = (TextView) findViewById(R.id.title_two_left);
      rightTitle = (TextView) findViewById(R.id.title_two_right);

      currentImg = (ImageView) findViewById(R.id.title_two_img);
      // Half the screen width, matching the half-screen slide in onPageSelected; 8 is the height
      // in pixels.
      currentImg.setLayoutParams(new FrameLayout.LayoutParams(
            mScreenWidth / 2, 8));

      titleTxt.setText("金额明细");
      leftTitle.setText("明细");
      rightTitle.setText("流水");

      leftTitle.setOnClickListener(this);
      rightTitle.setOnClickListener(this);
   }

   private void initView() {
      // Inflated without a parent; the pager adapter adds each one to the ViewPager when it
      // instantiates that page.
      leftView = getLayoutInflater().inflate(R.layout.cu_order_pricedetail_layout, null);
      rightList = getLayoutInflater().inflate(R.layout.cu_order_loglist_layout,null);
      pageViews = new ArrayList<View>();
      pageViews.add(LEFT, leftView);// 加入明细页
      pageViews.add(RIGHT, rightList);// 加入流水页
      setPageChange();
   }

   private void initLeftView() {
      leftorder_price = (TextView)leftView.findViewById(R.id.order_price);
      contentbox = (LinearLayout)leftView.findViewById(R.id.contentbox);
      // The header shows the order's bizPrice, the same value as the 费用合计 row that loadLeftView
      // adds.
      leftorder_price.setText("￥" + ConvertUnit.toString(orderInfo.getBizPrice()));
   }

   private void initRightView() {
      listView = (RefreshListView) rightList.findViewById(R.id.data_listview);
      listnotdata = (LinearLayout) rightList.findViewById(R.id.listnotdata);
      listnotdatabox = (LinearLayout) rightList.findViewById(R.id.listnotdatabox);
      listnotdatatext = (TextView) rightList.findViewById(R.id.listnotdatatext);

      order_price = (TextView) rightList.findViewById(R.id.order_price);
      order_price_ext = (TextView) rightList.findViewById(R.id.order_price_ext);
      // The right page repeats the same bizPrice header above the log list.
      order_price.setText("￥" + ConvertUnit.toString(orderInfo.getBizPrice()));
   }

   /**
    * 订单金额列表数据显示
    */
   private void loadLeftView() {
      // Empty data adds nothing, not even the total row.
      if(!StringUnit.isNullOrEmpty(listData)){
         // Rows are appended to contentbox without removing earlier ones, so each call adds
         // another full set.
         ArrayList<OrderPriceModel> list = JsonData.getOrderPriceModels(CUOrderAmountLogList.this,listData);
         if (list.size() > 0) {
            for (OrderPriceModel orderPriceModel : list) {
               float amount = orderPriceModel.getAmount();
               // A row whose info is "0" is skipped when its amount is 0 or -1. With any other
               // info such a row is shown, and -1 appears as 未设置.
               if(!StringUnit.isNullOrEmpty(orderPriceModel.getInfo()) && orderPriceModel.getInfo().equals("0")){
                  if(amount == 0 || amount == -1){
                     continue;
                  }
               }
               LinearLayout layout = new LinearLayout(this);
               // Each row is a horizontal LinearLayout: the name wraps its text, and the amount
               // takes the remaining width through its weight of 1 and is right-aligned.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               params.setMargins(0, 15, 0, 15);
               layout.setOrientation(LinearLayout.HORIZONTAL);
               params.gravity = Gravity.CENTER_VERTICAL;
               layout.setLayoutParams(params);

               TextView txtlayout = new TextView(this);
               txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
               LinearLayout.LayoutParams  txtparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               txtparams.gravity = Gravity.CENTER_VERTICAL;
               txtlayout.setGravity(Gravity.CENTER);
               txtlayout.setLayoutParams(txtparams);
               txtlayout.setText(orderPriceModel.getClassCName());
               txtlayout.setTextSize(14);
               layout.addView(txtlayout);

               // For example, an amount whose detail "x" differs from the class name shows as the
               // amount, two spaces, then x. A detail equal to the name is left out, and -1
               // replaces the whole text with 未设置.
               String money = ConvertUnit.toString(orderPriceModel.getAmount());
               if(amount == -1){
                  money = "未设置";
               }else if(!StringUnit.isNullOrEmpty(orderPriceModel.getDetail()) && !orderPriceModel.getDetail().equals(orderPriceModel.getClassCName())){
                  money = money + "  " + orderPriceModel.getDetail();
               }

               TextView pricelayout = new TextView(this);
               pricelayout.setTextColor(getResources().getColor(R.color.text_normal));
               LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
               priceparams.gravity = Gravity.CENTER_VERTICAL;
               pricelayout.setGravity(Gravity.RIGHT);
               pricelayout.setLayoutParams(priceparams);
               pricelayout.setTextSize(14);
               pricelayout.setText(money);
               layout.addView(pricelayout);

               contentbox.addView(layout);
            }
         }
         // The total row is added even when no item row was. It shows the order's bizPrice, not a
         // sum of the rows above.
         LinearLayout layout = new LinearLayout(this);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         params.setMargins(0, 15, 0, 15);
         layout.setOrientation(LinearLayout.HORIZONTAL);
         params.gravity = Gravity.CENTER_VERTICAL;
         layout.setLayoutParams(params);

         TextView txtlayout = new TextView(this);
         txtlayout.setTextColor(getResources().getColor(R.color.green));
         LinearLayout.LayoutParams  txtparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         txtparams.gravity = Gravity.CENTER_VERTICAL;
         txtlayout.setGravity(Gravity.CENTER);
         txtlayout.setLayoutParams(txtparams);
         txtlayout.setText("费用合计");
         txtlayout.setTextSize(16);
         layout.addView(txtlayout);

         TextView pricelayout = new TextView(this);
         pricelayout.setTextColor(getResources().getColor(R.color.red_make));
         LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
         priceparams.gravity = Gravity.CENTER_VERTICAL;
         pricelayout.setGravity(Gravity.RIGHT);
         pricelayout.setLayoutParams(priceparams);
         pricelayout.setTextSize(16);
         pricelayout.setText("￥" + ConvertUnit.toString(orderInfo.getBizPrice()));
         layout.addView(pricelayout);

         contentbox.addView(layout);
      }
   }

   @Override
   public void onClick(View v) {
      // Tab taps only change the pager's page; currType and the tab colours are updated through
      // onPageSelected.
      switch (v.getId()) {
      case R.id.top_layout_back:
         finish();
         break;
      case R.id.title_two_left:
    	viewPager.setCurrentItem(0);
         break;
      case R.id.title_two_right:
    	viewPager.setCurrentItem(1);
         break;
      default:
         break;
      }
   }

   @Override
   public void run() {
      // Read once, and sent on with the reply, for a tab switch may change the fields meanwhile.
      int currType = this.currType;
      DataInfo data = new DataInfo();
      if (currType == ListInfo) {
         // Values are name/value pairs in order: page index, page size and order id.
         String[] values = { "pageIndex", pageIndex + "", "pageSize",pageSize + "","orderid",orderInfo.getOrderID() + "" };
         data = RequestUrl.common(this, "orderamountloglist", values);
         // A failed reply whose message contains 超时 makes run() log in again with the stored
         // account. The same request is repeated once only if that login succeeds; otherwise data
         // is the login reply.
         if ((data.getState() == 0)
               && !StringUnit.isEmpty(data.getMessage())
               && data.getMessage().contains("超时")) {
            data = RequestUrl.login(this, userInfo.getUserAccount(),
                  userInfo.getPwd(), userInfo.getFlag());
            if (data.getState() == 1) {
               data = RequestUrl.common(this, "orderamountloglist",values);
            }
         }
      } else if (currType == GetInfo){
         String[] values = { "orderID", orderInfo.getOrderID() + ""};
         // The breakdown goes through common_user, not common.
         data = RequestUrl.common_user(this, "orderpricelist", values);
         if ((data.getState() == 0)
               && !StringUnit.isEmpty(data.getMessage())
               && data.getMessage().contains("超时")) {
            // Unlike the list request, this login passes 0 in place of the user's flag.
            data = RequestUrl.login(this, userInfo.getUserAccount(),
                  userInfo.getPwd(), 0);
            if (data.getState() == 1) {
               data = RequestUrl.common_user(this, "orderpricelist", values);
            }
         }
      }
      // Every run posts exactly one message, carrying the final state, the request and its reply.
      handler.sendMessage(handler.obtainMessage(data.getState(), currType, 0, data));
   }


   private void initListView() {
      // Called once, on the first selection of page 1; the footer holds the load-more text and its
      // spinner.
      listView_footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
      listView_footer_more = (TextView) listView_footer.findViewById(R.id.listview_foot_more);
      listView_footer_ProgressBar = (ProgressBar) listView_footer.findViewById(R.id.listview_foot_progress);
      float pxdp = getResources().getDimension(R.dimen.space_size80);

      // The click callback shows the given text and reloads page one; an empty text does nothing.
      logAdapter = new CUOrderAmountLogAdapter(this, pxdp, new OnMyClickListener() {
         @Override
         public Boolean onMyClick(String text) {
            if(!StringUnit.isEmpty(text)){
               showText(text);
               loadListData();
            }
            return false;
         }
      }, new OnMyItemClickListeners() {
         @Override
         public void onMyItemClick(int id, Bundle value) {
            //类型
            value.getInt("type");
            //点击的数据
            int _orderId = value.getInt("orderID");
            // Looks the id up among the rows now loaded, and the first match is kept.
            boolean hasOrder = false;
            for (CUOrderAmountLogModel oInfo : CUOrderAmountLogModelList){
               if (oInfo.getId() == _orderId) {
                  _CUOrderAmountLogModel = oInfo;
                  _orderId = oInfo.getId();
            	  hasOrder = true;
                  break;
               }
            }
            if(!hasOrder) {
               showText("选择项出错了，请重新选择订单！!");
            }else{
               dataId = _orderId;
            }
         }
      });

      // The footer is added before the adapter is set, as older Android versions require. It takes
      // the list's last position, so seeing that position means the bottom was reached.
      listView.addFooterView(listView_footer);
      listView.setAdapter(logAdapter);
      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll events are passed on to the RefreshListView's own methods, so it still gets
            // them with this listener set.
            listView.onScrollStateChanged(view, scrollState);
            // Acts only when scrolling stops with the last position, the footer, visible.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == view.getCount() - 1){
               listView_footer.setVisibility(View.VISIBLE);
               if(loadState == STATE_IDLE){
                  loadState = STATE_LOAD;
                  // Example: with totalPage 3, pageIndex 2 becomes 3 and that page is requested.
                  // At pageIndex 3 the else branch runs instead and shows load_over.
                  if(pageIndex < totalPage){
                     pageIndex++;
                     listView_footer_more.setText(R.string.progress_loading);
                     listView_footer_ProgressBar.setVisibility(View.VISIBLE);
                     listType = LOADMORE;
                     loadState = STATE_LOAD;
                     refresh(); //加载更多
                  }else{
                     loadState = STATE_IDLE;
                     listView_footer_ProgressBar.setVisibility(View.GONE);
                     // When there is only one page, the footer text is hidden rather than saying
                     // everything is loaded.
                     if (totalPage > 1){
                        listView_footer_more.setText(R.string.load_over);
                     }else{
                        listView_footer_more.setVisibility(View.GONE);
                     }
                  }
               }
            }
         }
         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            listView.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
         }
      });

      listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
         @Override
         public void onRefresh() {
            // A pull refresh asks for page one again without touching loadState.
            listType = REFRESH;
            pageIndex = 1;
            refresh();
         }
      });
   }

   /**
    * 加载数据
    */
   private void loadListData(){
      // listType is set before the request so that the handler replaces the list with the reply.
      listType = INITLIST;
      pageIndex = 1;
      // This goes through loadData with a progress message id, whereas onCreate passes 0.
      loadData(R.string.progress_loading);
   }

   private void setListDispaly(boolean hasData) {
      setListDispaly(hasData, "暂无数据!");
   }

   /**
    * With no data the list is hidden, and tapping the empty view reloads page one; with data that
    * tap listener is removed.
    */
   private void setListDispaly(boolean hasData,String textstr) {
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
    * 刷新接口 在后台线程中加载数据
    */
   private void refresh() {
      // The activity is the thread's Runnable, so each call runs run() once and leads to one
      // handler message. With no connection, no request is made and no reply comes back.
      if (NetWork.haveNetworkConnection(this)) {
         Thread thread = new Thread(this);
         thread.start();
      } else {
         showText(R.string.open_net, false);
      }
   }

   /**
    * 设置滑动事件监听
    */
   private void setPageChange() {
      // The pages are the two views in pageViews, added to the pager when instantiated and removed
      // when destroyed. Each view is its own key, so isViewFromObject compares identity.
      viewPagerAdapter = new PagerAdapter() {
         @Override
         public boolean isViewFromObject(View view, Object object) {
            return view == object;
         }
         @Override
         public int getCount() {
            return pageViews.size();
         }
         @Override
         public void destroyItem(View view, int id, Object object) {
            ((ViewPager) view).removeView(pageViews.get(id));
         }
         @Override
         public Object instantiateItem(View view, int id) {
            ((ViewPager) view).addView(pageViews.get(id));
            return pageViews.get(id);
         }
      };

      if (viewPager == null) {
         finish();
      } else {
         viewPager.setAdapter(viewPagerAdapter);
         viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The indicator's slide distance, half the screen, equal to the indicator's width.
            int one = mScreenWidth / 2; // 页卡1 -> 页卡2 偏移量
            int two = mScreenWidth;
            @Override
            public void onPageScrollStateChanged(int id) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int id) {
               Animation animation = null;
               switch (id) {
               case 0:// 在明细页面
                  // Only currType changes here; no breakdown request is started, so the left page
                  // keeps what the first load gave.
                  currType = GetInfo;
                  leftTitle.setTextColor(getResources().getColor(R.color.green));
                  rightTitle.setTextColor(getResources().getColor(R.color.text_normal));
                  if(currIndex == 1){
                     animation = new TranslateAnimation(one, 0, 0, 0);
                  }
                  break;
               case 1:// 在流水页面
                  currType = ListInfo;
                  leftTitle.setTextColor(getResources().getColor(R.color.text_normal));
                  rightTitle.setTextColor(getResources().getColor(R.color.green));
                  if(currIndex == 0){
                     animation = new TranslateAnimation(0, one, 0, 0);
                  }
                  // The first selection of the right page sets up the list, and each one loads page
                  // one again.
                  if (logAdapter == null) {
                     initListView();
                  }
                  loadListData();
                  break;
               default:
                  break;
               }
               // Recorded after the slide direction is chosen, so the next selection knows where
               // the indicator came from.
               currIndex = id;
               // Fill-after keeps the indicator at its end position once the 300 ms slide
               // finishes.
               animation.setFillAfter(true);
               animation.setDuration(300);
               currentImg.startAnimation(animation);
            }
         });
      }
   }

}
