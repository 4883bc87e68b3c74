/*
 * Fragment counterpart of BaseActivity. onCreateView inflates baselayout. Once the host activity
 * exists, onActivityCreated loads the stored user data, builds the custom toast and reads the
 * screen metrics. The toast, dialog and loadData helpers mirror BaseActivity but use the host
 * activity as their context, so none of them may be called before onActivityCreated has set
 * activity. onClick and run are empty defaults, and loadData runs run() on a new thread.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.bean.UserAmount;
import com.galdevex.bean.UserInfo;
import com.galdevex.bean.UserLocation;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnfActivityToFragmentListener;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.NetWork;
import com.galdevex.widget.LoadingDialog;
import com.galdevex.widget.MyDialogAlert;

/**
 * fragment基类
 */
public abstract class BaseFragment extends BaseBackHandledFragment implements
		View.OnClickListener, Runnable, OnfActivityToFragmentListener {
	protected View view;// 视图
	protected FragmentActivity activity = null;
	/**
	 * Set to true on each onCreateView call.
	 */
	protected boolean isNewView = true;

	// onCreateView--->>onActivityCreated()方法的调用发生在onCreateView()的方法之后
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Everything below depends on activity, which getActivity returns once the fragment is
		// attached at this stage.
		activity = getActivity();
		userInfo = DBOperation.getUserInfo(activity);
		userLocation = DBOperation.getUserLocation(activity);
		userAmount = DBOperation.getUserAmount(activity);
		application = (MyApplication) activity.getApplicationContext();

		setToast();// 自定义布局的 Toast
		setDisplay();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isNewView = true;
		// Inflated with attachToRoot false: the container only supplies layout parameters, and the
		// fragment manager adds the view.
		return inflater.inflate(R.layout.baselayout, container, false);
	}

	public View findViewById(int id) {
		// view is not assigned in this class, so this returns null until a subclass stores its
		// root view in it.
		return (view != null) ? view.findViewById(id) : null;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void run() {

	}

	public UserInfo userInfo;
	public UserLocation userLocation;
	public UserAmount userAmount;
	public MyApplication application;// 获取程序的上下文Context

	public Toast toast;// 自定义标题弹出框
	public TextView tv;// 文本

	/**
	 * 吐丝
	 */
	public final void showText(String Text) {
		showText(Text, true);
	}

	/**
	 * 吐丝
	 */
	public final void showText(int rid) {
		showText(getString(rid));
	}

	/**
	 * 吐丝
	 */
	public final void showText(String Text, boolean isShort) {
		// tv and toast exist only after onActivityCreated. Passing false keeps the toast's last
		// duration, so once any short call has run the toast stays short.
		tv.setText(Text);
		if (isShort) {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * 吐丝
	 */
	public final void showText(int rid, boolean isShort) {
		// The String overload called here always sets LENGTH_SHORT, so isShort has no effect on
		// the duration.
		if (isShort)
			toast.setDuration(Toast.LENGTH_SHORT);
		showText(getString(rid));
	}

	// 自定义布局的 Toast
	private void setToast() {
		View toastview = activity.getLayoutInflater().inflate(R.layout.toast,
				null);
		// 此属性为用户自定义布局文件res/layout/toast.xml 若引入
		// setContentView()是不支持的（不能和当前系统匹配）。 只能动态获取 LayoutInflater对象，来引入。
		toast = new Toast(activity);// 此toast为文件引入, 这句话不可缺少(悬浮窗口),传递上下文，这个参数也是可以用Toast的方法得到的
		toast.setView(toastview);// 此语句不可缺少
		toast.setDuration(Toast.LENGTH_LONG);// 设置 “显示时长”
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
				30);// 设置toast显示的位置，
		tv = (TextView) toastview.findViewById(R.id.mytoast_text);// 相当于
		// setContentView(),拿到tv控件，之后可以对tv控件的修改
	}

	/**
	 * @update 显示弹出框
	 */
	public void showText(String title, String message) {
		(new MyDialogAlert(activity, title, message, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String state) {
				return null;
			}
		})).show();
	}

	/**
	 * @update 显示弹出框
	 */
	public void messageBoxShow(String title, String message) {
		showText(title, message);
	}

	/**
	 * 窗口高度
	 */
	public int mScreenHeight;
	/**
	 * 窗口宽度
	 */
	public int mScreenWidth;

	public int pxFromDp = 0;

	private void setDisplay() {
		// 取得窗口属性
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 窗口宽高
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;

		// The pixel size of space_size100 for this screen; no density value is kept here.
		pxFromDp = (int) activity.getResources().getDimension(
				R.dimen.space_size100);
	}

	/**
	 * 加载框
	 */
	public LoadingDialog loading;

	/**
	 * 加载数据
	 */
	public void loadData() {
		// This overload never shows a loading dialog; it only checks the connection and starts
		// run() on a new thread.
		if (!NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			showText(R.string.open_net); // 提示打开网络
			return;
		}
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * 加载数据
	 */
	public void loadData(int loadingTextID) {
		if (!NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			showText(R.string.open_net); // 提示打开网络
			return;
		}
		// An id of zero or below skips the dialog; an earlier dialog is dismissed before the new
		// one is shown, and failures are dropped.
		if (loadingTextID > 0) {
			try {
				if (loading != null) {
					loading.dismiss();
					loading = null;
				}
				loading = new LoadingDialog(activity);
				loading.setLoadText(loadingTextID);// 加载文字
				loading.show();
			} catch (Exception e) {
			}
		}
		Thread thread = new Thread(this);
		thread.start();
	}

	public void loadData(String loadingText) {
		if (!NetWork.haveNetworkConnection(activity.getApplicationContext())) {
			showText(R.string.open_net); // 提示打开网络
			return;
		}
		// A null or empty text skips the dialog but still starts run().
		if (!StringUnit.isNullOrEmpty(loadingText)) {
			try {
				if (loading != null) {
					loading.dismiss();
					loading = null;
				}
				loading = new LoadingDialog(activity);
				loading.setLoadText(loadingText);// 加载文字
				loading.show();
			} catch (Exception e) {
			}
		}
		Thread thread = new Thread(this);
		thread.start();
	}

}
