// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi.IWXAPI): the link to the WeChat
// app, made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信接口（替身）
 */
public interface IWXAPI {

	/** 将应用注册到微信 */
	boolean registerApp(String appId);

	/** 是否安装了微信 */
	boolean isWXAppInstalled();

	/** 已安装的微信支持的 API 版本，未安装为 0 */
	int getWXAppSupportAPI();

	/** 向微信发送请求，返回是否已发出 */
	boolean sendReq(BaseReq req);

	/** 处理微信发来的 intent，交给 handler；返回 intent 是否来自微信 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
