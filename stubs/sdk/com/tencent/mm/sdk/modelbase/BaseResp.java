// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase.BaseResp): the WeChat app's
// answer to a request, passed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回基类（替身）
 */
public abstract class BaseResp {

	/**
	 * 错误码 0：成功 -1：错误 -2：用户取消 -4：认证失败
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	/**
	 * 消息类型 1：登录 5：支付
	 */
	public abstract int getType();
}
