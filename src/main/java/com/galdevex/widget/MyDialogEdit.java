/*
 * Shows a dialog with a title and a text field. Its OK button hands the typed text to
 * OnMyClickListener and closes the dialog only if that call returns true, so the caller decides
 * whether the input is accepted. Cancel just dismisses, without any callback.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevex.imp.OnMyClickListener;
import com.galdevex.ui.R;

public class MyDialogEdit extends Dialog implements android.view.View.OnClickListener {

	private OnMyClickListener onMyClickListener;
	private TextView cancelBtn;
	private TextView okBtn;
	private TextView titleTxt;
	private EditText contentTxt;
	private String title;

	/**
	 * A touch outside this dialog cancels it.
	 */
	public MyDialogEdit(Context context, String title, OnMyClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.onMyClickListener = onMyClickListener;
		this.title = title;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * With notAutoClose true, outside touches leave the dialog open; false behaves like the
	 * three-argument constructor.
	 */
	public MyDialogEdit(Context context, String title, OnMyClickListener onMyClickListener,boolean notAutoClose) {
		super(context, R.style.mydialog);
		this.onMyClickListener = onMyClickListener;
		this.title = title;
		if(notAutoClose){
			setCanceledOnTouchOutside(false);
		}else{
			setCanceledOnTouchOutside(true);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_layout);
		setView();
	}

	/**
	 * Must run after setContentView, which onCreate does first, because it looks up views from
	 * that layout.
	 */
	public void setView() {
		titleTxt = (TextView) findViewById(R.id.dialog_edit_title);
		contentTxt = (EditText) findViewById(R.id.dialog_edit_content);
		okBtn = (TextView) findViewById(R.id.dialog_edit_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_edit_cancel);

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		titleTxt.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_edit_cancel:
			dismiss();
			break;
		case R.id.dialog_edit_ok:
			// The text is read at click time, so an empty field passes an empty string; a false
			// result leaves the dialog open for another try.
			Boolean suc=onMyClickListener.onMyClick(contentTxt.getText().toString());
			if(suc){
				dismiss();
			}
			break;
		}
	}

}
