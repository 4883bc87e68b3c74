/*
 * Watches Wi-Fi state and connectivity broadcasts, stores the connection type in
 * MyApplication.netWorkType and, when no service run is flagged, restarts MsgService. onReceive
 * decides which broadcast arrived and sets netWorkType to 1 for Wi-Fi or 2 for mobile data, then
 * passes control to wifiOpen. wifiOpen is gated by three MyApplication flags and by a static
 * timestamp, so a restart is attempted at most once every five seconds. It stops MsgService,
 * clears ISSOCKETOpen, fills missing credentials from the stored account, waits one second and
 * then starts the service if OpenServices is set. autoWifiRun is raised for that whole sequence
 * and cleared on every exit after the time gate.
 */
package com.galdevex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.galdevex.bean.AccountMsg;
import com.galdevex.db.DBOperation;
import com.galdevex.service.MsgService;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.NetWork;

/**
 * 此类用于监听 WIFI信号和3G网络信号的处理
 */
public class AutoWIFI extends BroadcastReceiver {

	/**
	 * Time of the last attempt that passed the five-second gate in wifiOpen; it is static, so it
	 * is shared across receiver instances.
	 */
	private static long time = 0L;// 5秒执行的间隔检查

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Nothing happens without a connection, and any exception thrown below is caught and
			// dropped, so the broadcast ends without effect.
			if (NetWork.haveNetworkConnection(context)) {// 有网络存在
				// wifi
				if (WifiManager.NETWORK_STATE_CHANGED_ACTION
						.equals(intent.getAction())) {// 状态改变
					Parcelable p = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (p != null) {
						NetworkInfo network = (NetworkInfo) p;
						NetworkInfo.State state = network.getState();
						// Only a CONNECTED Wi-Fi state returns early here; for other states the
						// connectivity check below does not match this action, so nothing more
						// happens.
						if (state == NetworkInfo.State.CONNECTED) {
							MyApplication.netWorkType = 1;
							if (MyApplication.outLog)
								LogFile.LogServer(context,"AutoWIFI: 连接类型: 直接wifi");
							wifiOpen(context);
							return;
						}
					}
				}

				// 3G连接
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {// 网络状态改变
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo gprs = cm
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifi = cm
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (MyApplication.outLog) {
						LogFile.LogServer(context,"AutoWIFI 网络状态改变 wifi:" + wifi.isConnected()
								+ " 3g:" + gprs.isConnected());
					}
					// The broadcast's own NetworkInfo extra is only read for logging; the decision
					// below uses the lookups from ConnectivityManager.
					if (MyApplication.outLog) {
						NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
						if (info != null) {
							Log.e("galdevex", "AutoWIFI info.getTypeName()" + info.getTypeName());
							Log.e("galdevex", "AutoWIFI getSubtypeName()" + info.getSubtypeName());
							Log.e("galdevex", "AutoWIFI getState()" + info.getState());
							Log.e("galdevex", "AutoWIFI getDetailedState()" + info.getDetailedState().name());
							Log.e("galdevex", "AutoWIFI getExtraInfo()" + info.getExtraInfo());
							Log.e("galdevex", "AutoWIFI getType()" + info.getType());
						}
					}
					NetworkInfo network_info = cm.getActiveNetworkInfo();
					if (network_info != null && network_info.isConnected()) {
						if (NetworkInfo.State.CONNECTED == network_info.getState()) {
							// Wi-Fi takes priority when both are connected, so netWorkType is 1
							// even with mobile data up; if neither reports connected the previous
							// type is kept, but wifiOpen still runs.
							if (wifi.isConnected()) {//优先检查wifi
								MyApplication.netWorkType = 1;																
								if (MyApplication.outLog) 
									LogFile.LogServer(context,"AutoWIFI: 连接类型: wifi");
							} else if(gprs.isConnected()){
								MyApplication.netWorkType = 2;
								if (MyApplication.outLog) 
									LogFile.LogServer(context,"AutoWIFI: 连接类型: dataNetWork");
							}
							wifiOpen(context);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * wifi监测处理
	 * 
	 * @param context
	 */
	private void wifiOpen(Context context) {
		if (MyApplication.outLog) 
			Log.e("galdevex", String.format("AutoWIFI wifi信号 serverRun=%s  autoWifiRun=%s serverRuning=%s",
				MyApplication.serverRun, MyApplication.autoWifiRun, MyApplication.serverRuning));
		// A restart is tried only when no service is flagged as running, as starting, or as being
		// restarted by this receiver.
		if (!MyApplication.serverRun && !MyApplication.autoWifiRun && !MyApplication.serverRuning) {// 服务未开启
			if (MyApplication.outLog) LogFile.LogServer(context, "AutoWIFI: wifiOpen 由WIFI准备启动服务！");
			else System.out.println("AutoWIFI: wifiOpen 由WIFI准备启动服务！");

			long now;
			now = System.currentTimeMillis();// 以下模块同一时间段只执行一次
			// Example: an attempt at 12000 ms after one at 9000 ms gives 3000 <= 5000 and returns;
			// at 15000 ms the difference of 6000 passes and time becomes 15000.
			if (now - time <= 5 * 1000L) {// 5秒之内执行，继续等待
				if (MyApplication.outLog) LogFile.LogServer(context, "AutoWIFI: wifiOpen 服务未运行！ 但执行间隔不足5秒，退出检查！");
				return;
			} else {
				time = now;
				if (MyApplication.outLog) LogFile.LogServer(context, "AutoWIFI: wifiOpen 服务未运行！ 开始检查：");
			}
			// Set before any work so that overlapping broadcasts see it and skip; each return
			// below clears it again.
			MyApplication.autoWifiRun = true;
			// 关闭原来的进程
			Intent _service = new Intent(context, MsgService.class);
			// The old service is stopped and ISSOCKETOpen is cleared before a new start, so the
			// restarted service begins from a closed socket state.
			context.stopService(_service);
			if (MyApplication.outLog) LogFile.LogServer(context, "AutoWIFI: wifiOpen 关闭服务进程！ ");
			MyApplication.ISSOCKETOpen = false;
			// 开启新的进程
			if (StringUnit.isNullOrEmpty(MyApplication.account) || StringUnit.isNullOrEmpty(MyApplication.pwdMD5)) {//用户信息为空，使用数据库保存的最后有效登录用户
				AccountMsg accountMsg = DBOperation.getAccount(context, true);
				if (accountMsg == null) {
					if (MyApplication.outLog) LogFile.LogServer(context, "AutoWIFI: 无有效登录名， 不自动启动;");
					MyApplication.autoWifiRun = false;
					return;
				}else{
					MyApplication.account = accountMsg.getAccount();
					MyApplication.pwdMD5 = accountMsg.getPasswordmd5();
					if (MyApplication.outLog) {
						LogFile.LogServer(context, "AutoWIFI: 查询到上次的登录成功的用户名："
								+ MyApplication.account);
					}
					// A stored account can still have an empty name or password hash, which also
					// abandons the restart.
					if (StringUnit.isNullOrEmpty(MyApplication.account)|| StringUnit.isNullOrEmpty(MyApplication.pwdMD5)) {
						if (MyApplication.outLog) LogFile.LogServer(context, "AutoWIFI: 无用户，不登录 ");
						MyApplication.autoWifiRun = false;
						return;
					}
				}				
			}			
			try {
				// Leaves one second between stopping and restarting the service; an interrupt is
				// only printed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// With OpenServices false the service stays stopped and serverRuning stays false, so a
			// later broadcast may retry after five seconds.
			if (MyApplication.OpenServices) {
				if (MyApplication.outLog) LogFile.LogServer(context, "AutoWIFI: wifiOpen 启动服务！ ");
				Intent service = new Intent(context, MsgService.class);
				context.startService(service);
				MyApplication.serverRuning = true;
			}
			MyApplication.autoWifiRun = false;
		}
	}
}
