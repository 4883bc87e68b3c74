/*
 * Counts one launch by adding one to the logincount preference, which moves it past 0, and shows a
 * welcome line built from the app name. The go button sends the user back to StartActivity and
 * closes this page.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdevex.unit.SharedPreferUnit;

/**
 * 首次启动页：StartActivity 在 logincount 为 0 时打开本页。
 * 本页记下这次启动，进入时再交回 StartActivity，由它继续动画、检查更新和自动登录。
 */
public class CUFirstAdv extends BaseActivity {

	/**
	 * Filled once in setView; the format string gets the app name as its only argument.
	 */
	private TextView welcomeTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_first_adv_layout);
		// 记录启动次数，StartActivity 读取同一个 logincount 文件的 logincount 键
		int count = SharedPreferUnit.getPrefer(this, "logincount", "logincount", 0);
		SharedPreferUnit.setPrefer(this, "logincount", "logincount", count + 1);
		setView();
	}

	private void setView() {
		welcomeTxt = (TextView) findViewById(R.id.first_adv_text);
		welcomeTxt.setText(getString(R.string.first_adv_welcome, getString(R.string.app_name)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_adv_go:
			// 回到启动页，按以后每次启动的流程继续
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
			// finish removes this page from the back stack, so pressing back in StartActivity does
			// not come back here.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
	}
}
