// Stand-in for the Getui push SDK's core service base class (com.igexin.sdk): the app's own
// service (service.pullService) that PushManager.initialize is given extends it. The push
// connection is not rebuilt, so the service does nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送核心服务（替身）
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
