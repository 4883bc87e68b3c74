/*
 * Shows the cooperation terms from cu_agreement_layout, hiding the top bar's confirm button,
 * setting the title and finishing when the back button is clicked.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CUAgreementActivity extends BaseActivity {
	private TextView titleTxt;
	private Button rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_agreement_layout);
		setView();
	}

	private void setView() {
		rightBtn = (Button) findViewById(R.id.top_layout_sure);
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("合作须知");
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
	 * Left empty because this screen never calls loadData.
	 */
	@Override
	public void run() {
	}
}
