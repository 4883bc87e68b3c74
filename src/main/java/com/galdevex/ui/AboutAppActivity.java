/*
 * Shows the about screen: sets the title, hides the confirm button and displays the current
 * version from CommonUnit.getCurrentVersion with a suffix. The back button finishes the activity,
 * and run does nothing.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdevex.unit.CommonUnit;

/**
 *  关于我们界面
 */
public class AboutAppActivity extends BaseActivity {

	private Button sureBtn;
	private TextView titleTxt;
	private TextView version;

	/** 功能描述：OnCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_layout);
		setView();
	}

	/**
	 * 功能描述：初始化控件
	 */
	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// 控件的设置
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText(R.string.about_app);
		version = (TextView) findViewById(R.id.version_number);
		version.setText(CommonUnit.getCurrentVersion(this) + "版");

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other view id falls through to default and is
		// ignored.
		switch (v.getId()) {
		case R.id.top_layout_back:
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
