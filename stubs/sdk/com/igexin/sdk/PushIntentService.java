// Stand-in for the Getui push SDK's receiving service base class (com.igexin.sdk): the app's
// service (service.pushService) registered with PushManager.registerPushIntentService extends it
// and is handed the client id.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送接收服务（替身）
 */
public abstract class PushIntentService extends Service {

	/**
	 * 收到本机的推送 client id（在主线程上调用）
	 */
	public abstract void onReceiveClientId(Context context, String clientid);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
