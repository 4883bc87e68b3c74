// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg.SendAuth): the sign-in
// request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信登录（替身）
 */
public class SendAuth {

	private SendAuth() {
	}

	/**
	 * 登录请求
	 */
	public static class Req extends BaseReq {
		/** 应用的作用域 */
		public String scope;
		/** 应用的状态值，原样返回 */
		public String state;
	}

	/**
	 * 登录返回
	 */
	public static class Resp extends BaseResp {
		/** 换取 access_token 的 code */
		public String code;

		/** 登录消息类型为 1 */
		@Override
		public int getType() {
			return 1;
		}
	}
}
