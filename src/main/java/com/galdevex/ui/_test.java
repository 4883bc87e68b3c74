/*
 * Prints the current thread id from onCreate, from run on a new thread, and from handleMessage.
 * Because handler is created on the main thread, its messages return there, so the ids show the
 * hop out to the worker thread and back.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galdevex.unit.MyApplication;

public class _test extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(MyApplication.outLog)System.out.println("ATest Main--->getId:" + Thread.currentThread().getId());
		
		// 开启新线程
		Thread thread = new Thread(this);
		thread.start();
	}
	
	public void onClick(View v) {
	}
	
	@Override
	public void run() {
		if(MyApplication.outLog)System.out.println("ATest run--->getId:" + Thread.currentThread().getId());
		handler.sendEmptyMessage(1);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(MyApplication.outLog)System.out.println("ATest Handler--->getId:" + Thread.currentThread().getId());
		}
	};
}
