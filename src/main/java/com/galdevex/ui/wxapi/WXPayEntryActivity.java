/*
 * Receives WeChat payment results. onCreate and onNewIntent hand the intent to the SDK, which
 * calls onReq or onResp. A successful response of type 5 asks the user to refresh the order list
 * by hand. Every response ends with finish.
 */
package com.galdevex.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galdevex.unit.LogFile;
import com.galdevex.unit.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		if (MyApplication.isDebug)
			Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 错误信息 0：成功 -1:错误 -2:用户取消 -4:认证失败
		LogFile.logPrint("onPayFinish, errCode = " + resp.errCode);
		// 获取消息类型 5：支付 1：登录
		LogFile.logPrint("onPayFinish, getType = " + resp.getType());

		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			switch (resp.getType()) {
			case 5:
				//支付成功，显示成功信息
				Toast.makeText(this, "支付已成功，请手动刷新订单列表！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		} else {

			// The message starts with the raw error code, so a cancel gives "-2支付取消". It is shown
			// only in debug builds, so failures are otherwise silent.
			String msg = "" + resp.errCode;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				msg += "微信拒绝支付";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				msg += "支付取消";
				break;
			case BaseResp.ErrCode.ERR_COMM:
				msg += "支付数据错误";
				break;
			default:
				break;
			}
			if (MyApplication.isDebug)
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
