// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer). The real SDK is
// not available from any registry; this keeps only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * 地图SDK初始化（替身）：只记下应用的 Context，不做鉴权也不联网。
 */
public class SDKInitializer {

	private static Context appContext;

	/**
	 * MyApplication.onCreate calls this once in the main process before any map is shown.
	 */
	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
