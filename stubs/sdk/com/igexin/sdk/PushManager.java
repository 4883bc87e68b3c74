// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk.PushManager). The push server is
// not rebuilt: no message is ever pushed. Once started (initialize) with a receiving service
// registered (registerPushIntentService), it hands that service a client id of its own making on
// the main looper, kept for the install in its own preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 推送管理（替身）
 */
public class PushManager {

	private static PushManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context appContext;
	private boolean started = false;
	private Class<? extends PushIntentService> intentServiceClass;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * 启动推送服务
	 *
	 * @param serviceClass 应用自己的推送核心服务
	 */
	public void initialize(Context context, Class<? extends PushService> serviceClass) {
		appContext = context.getApplicationContext();
		started = true;
		sendClientId();
	}

	/**
	 * 注册接收 client id 和消息的服务
	 */
	public void registerPushIntentService(Context context,
			Class<? extends PushIntentService> intentServiceClass) {
		appContext = context.getApplicationContext();
		this.intentServiceClass = intentServiceClass;
		sendClientId();
	}

	/** 开启消息接收；替身中没有消息，不改变什么 */
	public void turnOnPush(Context context) {
	}

	/** 关闭消息接收；替身中没有消息，不改变什么 */
	public void turnOffPush(Context context) {
	}

	/** 停止推送服务；再次 initialize 时会重新送出 client id */
	public void stopService(Context context) {
		started = false;
	}

	private void sendClientId() {
		if (!started || intentServiceClass == null) {
			return;
		}
		final Context context = appContext;
		final Class<? extends PushIntentService> serviceClass = intentServiceClass;
		final String clientId = getClientId(context);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					serviceClass.getDeclaredConstructor().newInstance().onReceiveClientId(context, clientId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 本机的 client id：第一次时生成，之后不变 */
	private static String getClientId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
		String clientId = preferences.getString("clientid", "");
		if (clientId.length() == 0) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("clientid", clientId).commit();
		}
		return clientId;
	}
}
