/*
 * Receiver that starts MsgService when MyApplication.serverRun is false. If the account or
 * password hash in MyApplication is empty, it loads the saved account from DBOperation.getAccount
 * and returns when none is found or either value is empty. It then starts the service only if
 * OpenServices is set, marking serverRuning first. Unlike AutoBootSD it does not check
 * serverRuning, which is only logged here. Any exception is swallowed.
 */
package com.galdevex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdevex.bean.AccountMsg;
import com.galdevex.db.DBOperation;
import com.galdevex.service.MsgService;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;

/**
 * 开机广播，自动启动服务
 */
public class AutoBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (MyApplication.outLog)
				LogFile.LogServer(
						context,
						"AutoBoot: serverRuning = "
								+ MyApplication.serverRuning);
			if (!MyApplication.serverRun) {

				// 账号为空，连接不上服务器
				if (StringUnit.isNullOrEmpty(MyApplication.account)
						|| StringUnit.isNullOrEmpty(MyApplication.pwdMD5)) {
					if (MyApplication.outLog)
						LogFile.LogServer(context, "AutoBoot: 查询上次的登录成功的用户名");
					// 判断上次登录是否成功
					AccountMsg accountMsg = DBOperation.getAccount(context,
							true);

					if (accountMsg == null) {
						// 没有需要自动登录的账号
						if (MyApplication.outLog)
							LogFile.LogServer(context, "AutoBoot: 无有效登录名， 不自动启动;");
						return;
					}

					// Both values are overwritten from the stored record, even if one of them was
					// already set.
					MyApplication.account = accountMsg.getAccount();

					MyApplication.pwdMD5 = accountMsg.getPasswordmd5();

					if (MyApplication.outLog)
						LogFile.LogServer(context, "AutoBoot: 查询到上次的登录成功的用户名："
								+ MyApplication.account);

					// The stored record itself may hold an empty account or hash, so the check is
					// repeated after loading.
					if (StringUnit.isNullOrEmpty(MyApplication.account)
							|| StringUnit.isNullOrEmpty(MyApplication.pwdMD5)) {
						if (MyApplication.outLog)
							LogFile.LogServer(context, "AutoBoot: 无用户，不登录 ");
						return;
					}
				}

				// The service starts only when OpenServices is set, and only then is serverRuning set.
				if (MyApplication.OpenServices) {
					// Set before startService, so AutoBootSD sees a start in progress and does not
					// repeat it.
					MyApplication.serverRuning = true;
					if (MyApplication.outLog)
						LogFile.LogServer(context, "AutoBoot:  由开机时启动服务！");
					// 开机时，启动服务
					Intent service = new Intent(context, MsgService.class);
					context.startService(service);
					if (MyApplication.outLog)
						LogFile.LogServer(context, "AutoBoot 开机自动启动消息服务。....");
					Log.v("galdevex", "开机自动启动消息服务。....");
				}
			}
		} catch (Exception e) {
		}
	}

}
