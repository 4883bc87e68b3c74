/*
 * Shows a completion screen whose title, text and button label come from the "title", "text" and
 * "btntext" extras. The title and text views are hidden when their extra is empty. setView also
 * passes CUMain and this class to ManagerActivity's finishOtherAcitvity. The button's action
 * depends on the "type" extra. "manage" opens CUMain with the tab "订单" and the "int" extra as
 * "orderid". "finishToMain" and "backQuote" clear other screens first, and "backQuote" also opens
 * CUIndex. Every branch sets RESULT_OK.
 */
package com.galdevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.StringUnit;

public class CUSucessActivity extends BaseActivity {
	private TextView listnotdatatext, listnotdatatexttwo;
	private Button btn_submit;
	/**
	 * type defaults to "" and is replaced only by a non-null extra, so the equals calls in onClick
	 * never meet null.
	 */
	private String type = "";
	/**
	 * extendInt stays 0 when no "int" extra is present, and it is forwarded as "orderid" only on
	 * the "manage" path.
	 */
	private int extendInt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_sucess_layout);
		setView();
	}

	private void setView() {
		listnotdatatext = (TextView) findViewById(R.id.listnotdatatext);
		listnotdatatexttwo = (TextView) findViewById(R.id.listnotdatatexttwo);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		extendInt = getIntent().getIntExtra("int", extendInt);
		if (getIntent().getStringExtra("type") != null)
			type = getIntent().getStringExtra("type");
		String title = getIntent().getStringExtra("title");
		String text = getIntent().getStringExtra("text");
		String btntext = getIntent().getStringExtra("btntext");

		if (!StringUnit.isNullOrEmpty(title))
			listnotdatatext.setText(title);
		else
			listnotdatatext.setVisibility(View.GONE);

		if (!StringUnit.isNullOrEmpty(text))
			listnotdatatexttwo.setText(text);
		else
			listnotdatatexttwo.setVisibility(View.GONE);

		// Without "btntext", the button keeps the label from the layout.
		if (!StringUnit.isNullOrEmpty(btntext))
			btn_submit.setText(btntext);

		ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class, CUSucessActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.btn_submit:// 返回首页
			// Unlike the other branches, "manage" does not call finish here.
			if (type.equals("manage")) {// 管理
				Intent intent = new Intent(CUSucessActivity.this, CUMain.class);
				intent.putExtra("tabID", "订单");
				intent.putExtra("orderid", extendInt);
				ManagerActivity.getAppManager().finishOtherAcitvity();
				startActivity(intent);
				CUSucessActivity.this.setResult(Activity.RESULT_OK);
			} else if (type.equals("finishToMain")) {
				ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class);
				CUSucessActivity.this.setResult(Activity.RESULT_OK);
				finish();
			} else if (type.equals("backQuote")) {// 返回报价list
				Intent intent = new Intent(this, CUIndex.class);
				ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class);
				startActivity(intent);
				CUSucessActivity.this.setResult(Activity.RESULT_OK);
				finish();
			} else {
				CUSucessActivity.this.setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * No background work is needed on this screen, so run does nothing.
	 */
	@Override
	public void run() {

	}

	/**
	 * The handler only dismisses the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
		}
	};

	private void Save() {

	}
}
