/*
 * Shows the tutorial text from resources under a titled top bar with its right button hidden; the
 * back button closes the screen.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 新手教程 (从设置中心打开)
 */
public class GuideActivity extends BaseActivity {
	private TextView titleTxt;
	private Button rightBtn;
	private TextView guideTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		setView();
	}

	private void setView() {
		rightBtn = (Button) findViewById(R.id.top_layout_sure);
		// This screen has no action for the top bar's right button, so the button is taken off the
		// layout.
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("新手教程");
		guideTxt = (TextView) findViewById(R.id.guide_text);
		guideTxt.setText(R.string.guide_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is done in the background here, so run is left empty.
	 */
	@Override
	public void run() {
	}
}
