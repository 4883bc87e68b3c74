/*
 * Wraps the WeChat SDK login. The constructor needs an Activity that implements CallBack, or the
 * cast throws ClassCastException. init_WX must run before LoginWX(), since it creates api.
 * Progress and errors go to callBack.completeAccess through one shared Bundle with keys type, step
 * and msg.
 */
package com.galdevex.unit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galdevex.imp.CallBack;
import com.galdevex.ui.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginWX {


	private Activity mcontext;
	private IWXAPI api;
	private CallBack callBack;
	public static String wxstate = "galdevex";
	public Bitmap bitmap = null;
	
	public String access_token;
	public String openidString;
	public String nicknameString;
	
	/**
	 * One Bundle is reused, so each report overwrites the previous values.
	 */
	private Bundle bundle = new Bundle();


	public LoginWX(Activity _context) {
		super();
		mcontext = _context;
		callBack = (CallBack) _context;


	}

	public void init_WX() {
		api = WXAPIFactory.createWXAPI(mcontext, WXEntryActivity.APP_ID, false);
		// If WeChat is missing, api is still created but not registered, and a step-0 message is
		// sent to the callback.
		if (!api.isWXAppInstalled()) {
			if(callBack!=null){
				bundle.putString("type", "wxlogin");
				bundle.putInt("step", 0);
				bundle.putString("msg", "您的手机尚未安装微信");
				callBack.completeAccess(bundle);
			}
		}else{
			api.registerApp(WXEntryActivity.APP_ID);
		}

		
	}

	/**
	 * This has a void return type, so it is a method, not a constructor. It reports step 0, then
	 * sends an auth request for the snsapi_userinfo scope with wxstate as the state.
	 */
	public void LoginWX() {

		// 应用的作用域
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// 应用的状态值
		req.state = wxstate;
		if(callBack!=null){
			bundle.putString("type", "wxlogin");
			bundle.putInt("step", 0);
			bundle.putString("msg", "信息获取中");
			callBack.completeAccess(bundle);
		}
		api.sendReq(req);
	}


}
