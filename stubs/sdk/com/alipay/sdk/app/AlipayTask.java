// Stand-in for the Alipay payment SDK (com.alipay.sdk), used by unit.Pay_alipay. Alipay billing is
// not rebuilt: every payment answers with the result status of a payment the user cancelled, so
// nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付（替身）
 */
public class AlipayTask {

	/** 结果状态：支付成功 */
	public static final String RESULT_SUCCESS = "9000";
	/** 结果状态：用户取消 */
	public static final String RESULT_CANCELLED = "6001";

	private final Activity activity;

	public AlipayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 发起支付并等待结果；会阻塞，需在子线程调用
	 *
	 * @param orderInfo 服务器签好的订单信息
	 * @return 结果状态
	 */
	public String pay(String orderInfo) {
		return RESULT_CANCELLED;
	}
}
