/*
 * Takes the client id that the push SDK hands over, logs it and stores it in shared preferences
 * for later upload.
 */
package com.galdevex.service;

import android.content.Context;

import com.galdevex.unit.LogFile;
import com.galdevex.unit.SharedPreferUnit;
import com.igexin.sdk.PushIntentService;

/**
 * 个推消息接收服务：收到 client id 后存入 pushRegister/clientid，CUIndexNew 再通过 setpushid 提交给服务器
 */
public class pushService extends PushIntentService {

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogFile.logPrint("pushService: clientid = " + clientid);
		SharedPreferUnit.setPrefer(context, "pushRegister", "clientid", clientid);
	}
}
