/*
 * Runs the blocking AlipayTask.pay call on a new thread and passes its status string back through
 * handler. The handler turns it into a Bundle with type and message for the CallBack. Only the
 * success status gives type 1; cancel and every other status give 0, each with its own message.
 */
package com.galdevex.unit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.AlipayTask;
import com.galdevex.imp.CallBack;

/**
 * 支付宝支付：sign 为服务器返回的订单信息，结果通过 CallBack 返回（type 0 未支付，1 支付成功）
 */
public class Pay_alipay {
	private String sign = "";
	private Activity mContext;
	private CallBack callBack;
	private Bundle bundle = new Bundle();

	/**
	 * 支付结果在主线程交给 CallBack
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultStatus = (String) msg.obj;
			if (AlipayTask.RESULT_SUCCESS.equals(resultStatus)) {
				// The bundle field is shared across payments, but each branch sets both keys, so
				// no earlier result survives.
				bundle.putInt("type", 1);
				bundle.putString("message", "支付成功！");
			} else if (AlipayTask.RESULT_CANCELLED.equals(resultStatus)) {
				bundle.putInt("type", 0);
				bundle.putString("message", "支付已取消");
			} else {
				bundle.putInt("type", 0);
				bundle.putString("message", "支付失败，请重试或使用其它平台支付！");
			}
			if (callBack != null) {
				callBack.completeAccess(bundle);
			}
		}
	};

	public Pay_alipay(Activity context, String sign) {
		this.sign = sign;
		this.mContext = context;
		// The activity must implement CallBack, or this cast throws.
		this.callBack = (CallBack) context;
	}

	public void Pay() {
		// 支付宝的支付调用会阻塞，放在子线程中
		new Thread() {
			@Override
			public void run() {
				AlipayTask task = new AlipayTask(mContext);
				Message msg = handler.obtainMessage();
				msg.obj = task.pay(sign);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
