/*
 * Hosts the four-tab main screen and keeps red-dot badges on the order and message tabs up to
 * date. onCreate sends the user to StartActivity when DBOperation holds no user info. Otherwise it
 * builds the tabs, picks a starting tab from the action or tabID extra, and starts a Timer whose
 * task posts to handlerCode, which calls refreshView on the main thread. setSelectedFragment
 * records the current tag, recolours the tab host and notifies the previously shown fragment.
 * onFragmentToActivity lets fragments switch tabs or ask for a badge refresh. Back presses go
 * first to the selected fragment, then return to the first tab, then pop the back stack or move
 * the task back.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdevex.bean.UserInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.BackHandledInterface;
import com.galdevex.imp.OnfActivityToFragmentListener;
import com.galdevex.imp.OnfFragmentToActivityListener;
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.queryTime;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页select--tab--进入
 */
public class CUMain extends FragmentActivity implements BackHandledInterface,
		OnfFragmentToActivityListener, View.OnClickListener {
	public FragmentManager fragmentManager;
	private View line;
	private FragmentTabHost mTabHost;
	/**
	 * Tags are the tab texts in mTextviewArray. On every tab change lastFragmentTag takes the
	 * value curFragmentTag held at that moment, and setSelectedFragment uses it to find the
	 * fragment being left.
	 */
	public String curFragmentTag = "";
	public String lastFragmentTag = "";
	private LayoutInflater layoutInflater;
	private BaseBackHandledFragment mBackHandedFragment;
	/**
	 * Created only when user info exists, so onDestroy checks it for null.
	 */
	public Timer timer; // 定时刷新红点
	// 定义数组来存放Fragment界面
	private Class fragmentArray[] = { CUIndexNew.class, CUOrder.class,
			CUMessage.class, CUUserCenter.class };
	// 定义数组来存放按钮图片
	private int mImageViewArray[] = { R.drawable.tab_home_btn,
			R.drawable.tab_order_btn, R.drawable.tab_message_btn,
			R.drawable.tab_user_btn };
	// Tab选项卡的文字
	private String mTextviewArray[] = { "首页", "订单", "信息", "我的" };
	private ImageView view_order;
	private ImageView view_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Any exception thrown while setting up the screen is caught and ignored.
		try {

			super.onCreate(savedInstanceState);
			queryTime.stepEventTime("载入主页：Main");
			ManagerActivity.getAppManager().finishAllActivity();
			ManagerActivity.getAppManager().addActivity(this);
			UserInfo userInfo = DBOperation.getUserInfo(this);
			// In this case no layout is set and no timer is created; StartActivity is opened on
			// top of this activity.
			if (userInfo == null) {
				if (MyApplication.outLog) {
					System.out.println("未登录!先登录");
				}
				Intent intent = new Intent(CUMain.this, StartActivity.class);
				startActivity(intent);
			} else {
				setContentView(R.layout.cumain_tab_layout);
				initView();
				line = findViewById(R.id.line);
				fragmentManager = getSupportFragmentManager();
				queryTime.stepEventTime("主页：Main初始化完成");
				queryTime.outInput();
				timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						// 定时发送一个空消息给handler，通知其刷新红点
						handlerCode.sendEmptyMessage(0);
					}
				};
				// The first refresh comes after 500 ms and then every 10 s. The task runs on the
				// Timer's own thread, so it only posts a message instead of touching views.
				timer.schedule(task, 500, 10000);
				// An action of "message" selects the third tab; any other non-empty action is used
				// directly as a tab tag. Without an action, tabID is used only when it matches one
				// of the tab texts.
				String action = getIntent().getStringExtra("action");
				if (!StringUnit.isNullOrEmpty(action)) {
					if (action.equals("message")) {
						mTabHost.setCurrentTabByTag("信息");
					} else {
						mTabHost.setCurrentTabByTag(action);
					}
				} else {
					String tabID = getIntent().getStringExtra("tabID");
					if (StringUnit.contains(mTextviewArray, tabID)) {
						mTabHost.setCurrentTabByTag(tabID);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// 实例化布局对象
		layoutInflater = LayoutInflater.from(this);

		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// setup must come before addTab; it binds the tabs to the support FragmentManager and the
		// realtabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				lastFragmentTag = curFragmentTag;
			}
		});

		// 得到fragment的个数
		int count = fragmentArray.length;
		// Index i pairs the tab text (also its tag), the icon and the fragment class, so the three
		// arrays must stay the same length and order.
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);

		}
	}

	/**
	 * Message badge count is the sum of two stored counts, for example 2 + 0 = 2, which shows the
	 * dot, while 0 + 0 hides it. The dot views are looked up once four tab children exist: index 2
	 * for messages and index 1 for orders, both with the view_msg id.
	 */
	private void refreshView() {
		int all_message = SharedPreferUnit.getPrefer(this, "handler_message",
				"all_message", 0);
		int all_interactive = SharedPreferUnit.getPrefer(this,
				"handler_interactive", "all_message", 0);

		all_message = all_message + all_interactive;
		int ChildCount = mTabHost.getTabWidget().getChildCount();
		if (view_msg == null) {
			if (ChildCount >= 4) {
				view_msg = (ImageView) mTabHost.getTabWidget()
						.getChildAt(2)
						.findViewById(R.id.view_msg);
			}
		}
		if (view_msg != null) {
				if (all_message <= 0) {
					view_msg.setVisibility(View.GONE);
				} else {
					view_msg.setVisibility(View.VISIBLE);
				}
		}
		int OrderCount = SharedPreferUnit.getPrefer(this, "OrderCount",
				"waitHandler", 0);// 待处理订单数（方便结束在返回后进行获取）

		if (view_order == null) {
			if (ChildCount >= 4) {
				view_order = (ImageView) mTabHost.getTabWidget()
						.getChildAt(1)
						.findViewById(R.id.view_msg);
			}
		}
		// The order dot shows when the stored waitHandler count is above 0.
		if (view_order != null) {
				if (OrderCount <= 0) {
					view_order.setVisibility(View.GONE);
				} else {
					view_order.setVisibility(View.VISIBLE);
				}
		}

	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		// Inflated with no parent; the tab host attaches it as the indicator.
		View view = layoutInflater.inflate(R.layout.cutab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.view_image);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.view_text);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	protected void onDestroy() {
		// 未登录时不会创建定时器
		if (timer != null) {
			// Cancelling discards the scheduled refreshes so no more messages are posted after the
			// screen is gone.
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setSelectedFragment(BaseBackHandledFragment selectedFragment) {

		this.mBackHandedFragment = selectedFragment;
		// The tag is the tab text under which the fragment was added.
		curFragmentTag = selectedFragment.getTag();

		// 显示首页渐变效果
		if (curFragmentTag.equals("首页")) {
			// 背景为黑色
			mTabHost.setBackgroundColor(getResources().getColor(R.color.black));
			line.setBackgroundColor(getResources().getColor(R.color.indexline));
		} else {

			mTabHost.setBackgroundColor(getResources().getColor(R.color.white));

			line.setBackgroundColor(getResources().getColor(R.color.e2));
		}

		// The fragment being left gets the new tag and an empty Bundle. The cast means any
		// fragment found under that tag must implement OnfActivityToFragmentListener.
		if (!StringUnit.isNullOrEmpty(lastFragmentTag)) {

			// Fragment间通讯
			OnfActivityToFragmentListener atfListener = (OnfActivityToFragmentListener) fragmentManager
					.findFragmentByTag(lastFragmentTag);

			Bundle data = new Bundle();

			if (atfListener != null) {
				atfListener.onActivityToFragment(curFragmentTag, data);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// When the fragment returns true from onBackPressed, or the first tab is showing,
		// FragmentBack runs; on any other tab, back only switches to the first tab.
		if (mBackHandedFragment != null && mBackHandedFragment.onBackPressed()) {

			FragmentBack();
		} else {
			if (curFragmentTag.equals(mTextviewArray[0])) {
				FragmentBack();
			} else {

				// 返回首页
				mTabHost.setCurrentTabByTag(mTextviewArray[0]);
			}
		}
	}

	private void FragmentBack() {

		// With an empty back stack, a task root is moved to the background rather than finished;
		// otherwise the default back handling runs. A non-empty stack loses one entry.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

			if (isTaskRoot()) {
				moveTaskToBack(true);

			} else {
				super.onBackPressed();
			}
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onFragmentToActivity(String tabID, Bundle data) {
		// 跳转到信息  跳转到订单
		if (!StringUnit.isNullOrEmpty(tabID)
				&& StringUnit.contains(mTextviewArray, tabID)) {
			mTabHost.setCurrentTabByTag(tabID);
		} else {
			if (data != null) {
				String type = data.getString("type");
				if (type.equals("msg_refresh")) {
					refreshView();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	// 刷新红点信息
	private Handler handlerCode = new Handler() {
		// what 0 is the only code sent, by the timer task.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				refreshView();
			}
		}
	};
}
