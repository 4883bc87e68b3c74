/*
 * Shows the registration agreement text from resources under a titled top bar with its right
 * button hidden; the back button closes the screen.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 注册协议 (从注册页和设置中心打开)
 */
public class ProtocolActivity extends BaseActivity {
	private TextView titleTxt;
	private Button rightBtn;
	private TextView protocolTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_layout);
		setView();
	}

	private void setView() {
		rightBtn = (Button) findViewById(R.id.top_layout_sure);
		// The agreement needs no confirm action, so the top bar's right button is removed from the
		// layout.
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("注册协议");
		protocolTxt = (TextView) findViewById(R.id.protocol_text);
		protocolTxt.setText(R.string.protocol_content);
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
	 * This screen does no background work, so run has no body.
	 */
	@Override
	public void run() {
	}
}
