/*
 * Shared base for the app's activities. On creation it loads the stored user info, location and
 * amount through DBOperation, registers the activity with ManagerActivity, builds a custom-layout
 * toast and records screen size and density. Subclasses supply onClick and run. loadData checks
 * connectivity, optionally shows a LoadingDialog, then runs the subclass's run() on a new thread,
 * so run must report results through a Handler, as CUAmountActivity does. onDestroy dismisses any
 * dialog and then removes the activity through ManagerActivity.
 */
package com.galdevex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.bean.UserAmount;
import com.galdevex.bean.UserInfo;
import com.galdevex.bean.UserLocation;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.NetWork;
import com.galdevex.widget.LoadingDialog;
import com.galdevex.widget.MyDialogAlert;

public abstract class BaseActivity extends Activity implements
        View.OnClickListener, Runnable {

    public Toast toast;// 自定义标题弹出框
    public TextView tv;// 文本
    public UserInfo userInfo;
    public UserLocation userLocation;
    public UserAmount userAmount;
    public MyApplication application;// 获取程序的上下文Context
    public int mScreenHeight;//窗口高度
    public int mScreenWidth;//窗口宽度
    public int pxFromDp = 0;
    public float density = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception while loading stored data, registering or building the toast prints its
        // trace and finishes the activity.
        try {
            userInfo = DBOperation.getUserInfo(this);
            userLocation = DBOperation.getUserLocation(this);
            userAmount = DBOperation.getUserAmount(this);
            application = (MyApplication) getApplicationContext();
            ManagerActivity.getAppManager().addActivity(this);
            setToast();// 自定义布局的 Toast
            setDisplay();
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    /**
     * 吐丝
     */
    public final void showText(String Text) {
        // The single-argument form always shows the toast with the short duration.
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
        // tv and toast come from setToast in onCreate. Passing false keeps whatever duration the
        // toast last had: it starts as LENGTH_LONG, and once any short call has set LENGTH_SHORT
        // it stays short.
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
        // The String overload called here always sets LENGTH_SHORT, so the toast is short
        // whichever value isShort has.
        if (isShort)
            toast.setDuration(Toast.LENGTH_SHORT);
        showText(getString(rid));
    }

    // 自定义布局的 Toast
    private void setToast() {
        // The layout is inflated with no parent; its mytoast_text TextView becomes tv, which every
        // showText overload writes into.
        View toastview = getLayoutInflater().inflate(R.layout.toast, null);
        // 此属性为用户自定义布局文件res/layout/toast.xml 若引入 setContentView()是不支持的（不能和当前系统匹配）。 只能动态获取
        // LayoutInflater对象，来引入。
        toast = new Toast(getApplicationContext());// 此toast为文件引入,
        // 这句话不可缺少(悬浮窗口),传递上下文，这个参数也是可以用Toast的方法得到的
        toast.setView(toastview);// 此语句不可缺少
        toast.setDuration(Toast.LENGTH_LONG);// 设置 “显示时长”
        // Centred on screen and shifted 30 pixels down by the y offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                0, 30);// 设置toast显示的位置，
        tv = (TextView) toastview.findViewById(R.id.mytoast_text);// 相当于
        // setContentView(),拿到tv控件，之后可以对tv控件的修改
    }

    /**
     * @update 显示弹出框
     */
    public void showText(String title, String message) {
        (new MyDialogAlert(this, title, message, new OnMyClickListener() {
            // The listener returns null and does nothing, so the dialog only informs the user and
            // reports no choice back.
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

    private void setDisplay() {
        // 取得窗口属性
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // 窗口宽高
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        // pxFromDp is the pixel size of the dimension space_size100 for this screen, and density
        // is the dp-to-pixel scale factor.
        pxFromDp = (int) getResources().getDimension(R.dimen.space_size100);		
		density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed and released before the window goes away, so it does not
        // outlive the activity.
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
        super.onDestroy();
         ManagerActivity.getAppManager().finishActivity(this);
    }

    /**
     * 加载框
     */
    public LoadingDialog loading;

    /**
     * 加载数据
     */
    public void loadData(int loadingTextID) {
        // Without a connection only a toast is shown and run() is not started.
        if (!NetWork.haveNetworkConnection(getApplicationContext())) {
            showText(R.string.open_net); // 提示打开网络
            return;
        }
        // An id of zero or below skips the dialog but still starts run(). Any earlier dialog is
        // dismissed first, so only one is referenced; a failure while showing the new one is
        // dropped and loading continues.
        if (loadingTextID > 0) {
            try {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
                loading = new LoadingDialog(this);
                loading.setLoadText(loadingTextID);// 加载文字
                loading.show();
            } catch (Exception e) {
            }
        }
        // Each call starts a separate thread, so two quick calls run run() concurrently.
        Thread thread = new Thread(this);
        thread.start();
    }
	
	public void loadData(String loadingText) {
        if (!NetWork.haveNetworkConnection(getApplicationContext())) {
            showText(R.string.open_net); // 提示打开网络
            return;
        }
        // A null or empty text skips the dialog; otherwise the flow matches the id overload.
        if (!StringUnit.isNullOrEmpty(loadingText)) {
            try {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
                loading = new LoadingDialog(this);
                loading.setLoadText(loadingText);// 加载文字
                loading.show();
            } catch (Exception e) {
            }
        }
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * @update 提示框 Toast显示 isLong false 表示短时间显示（<=3.5秒）； true,表示长时间显示（>3.5秒）
     * @param message
     */
    public void ToastShow(String message, boolean isLong) {
        // Null or empty messages show nothing.
        if(!StringUnit.isNullOrEmpty(message))
            if (isLong) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
    }
	
	/**
     * @update 提示框 Toast短时间显示
     * @param message
     */
    public void ToastShow(String message) { 
		ToastShow(message, false);       
    }
}
