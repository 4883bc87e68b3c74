/*
 * Keeps a static stack of open activities behind a lazily created single instance. Activities are
 * added without duplicates and removed as they are finished. Every finish method here ends up in
 * finishActivity(Activity).
 */
package com.galdevex.unit;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理（单例）
 * 
 */
public class ManagerActivity {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ManagerActivity instance;

	private ManagerActivity() {
	}

	/**
	 * 单一实例
	 */
	public static ManagerActivity getAppManager() {
		if (instance == null) {
			instance = new ManagerActivity();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		// Null and an activity already on the stack are ignored.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 结束最后压入栈的Activity，栈空时不做处理
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * 结束指定的Activity并移出栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// An activity that is already finishing is still taken off the stack but is not
			// finished a second time.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		finishOtherAcitvity();
	}

	/**
	 * 结束类不在cls中的所有Activity；不传cls时结束全部
	 */
	public void finishOtherAcitvity(Class<?>... cls) {
		// With no arguments the list is empty, so every activity is finished. Matching is by exact
		// class, so a subclass of a kept class is still finished.
		List<Class<?>> keep = Arrays.asList(cls);
		// Iterates over a copy because finishActivity removes entries from activityStack during
		// the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!keep.contains(activity.getClass())) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 退出应用：结束所有Activity
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
