/*
 * Alert dialog that keeps its title, message and listener from the constructor and binds them to
 * views only in onCreate, when the layout is inflated.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdevex.imp.OnMyClickListener;
import com.galdevex.ui.R;

/**
 * Title and message with one OK button. OK calls the listener first, then dismisses.
 */
public class MyDialogAlert extends Dialog implements View.OnClickListener {
	/** 确认按钮**/
	private TextView okBtn, titleTxt, contentTxt;
	private OnMyClickListener onMyClickListener;//事件
	/**
	 * Held until onCreate. Changing them after the dialog is first shown does not update the
	 * views.
	 */
	private String title, text;

	public MyDialogAlert(Context context, String title, String text, OnMyClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.onMyClickListener = onMyClickListener;
		this.title = title;
		this.text = text;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		setView();
	}

	/**
	 * Relies on the layout set in onCreate for its view lookups.
	 */
	public void setView() {
		titleTxt = (TextView) findViewById(R.id.dialog_title);
		contentTxt = (TextView) findViewById(R.id.dialog_content);
		okBtn = (TextView) findViewById(R.id.dialog_ok);
		okBtn.setOnClickListener(this);
		titleTxt.setText(title);
		contentTxt.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok:
			// onMyClick always receives null here.
			onMyClickListener.onMyClick(null);
			// Uses dismiss rather than cancel, so an OnCancelListener set on this dialog is not
			// called.
			dismiss();
			break;
		default:
			break;
		}
	}
}
