// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase.BaseReq): a request sent to
// the WeChat app (SendAuth.Req, PayReq) or received from it (IWXAPIEventHandler.onReq).
package com.tencent.mm.sdk.modelbase;

/**
 * 微信请求基类（替身）
 */
public abstract class BaseReq {

	/** 用户的 openid */
	public String openId;
}
