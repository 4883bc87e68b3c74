/*
 * Shows a title and a message with OK and cancel buttons, and forwards the tap to an
 * OnMyMultiClickListener before dismissing. The constructors only store the text, which setView
 * applies after onCreate inflates the layout.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.ui.R;

public class MyDialogConfirm extends Dialog implements   View.OnClickListener {
	/** 确认、取消按钮**/
	private TextView okBtn, cancelBtn ,titleTxt,contentTxt;
	private OnMyMultiClickListener onMyClickListener;//事件
	private String title,text;
	public MyDialogConfirm(Context context, String title , String text ,  OnMyMultiClickListener onMyClickListener ) {
		super(context, R.style.mydialog);
		this.onMyClickListener = onMyClickListener;
		this.title = title;
		this.text = text ;
		this.setCanceledOnTouchOutside(false);
	}
	/**
	 * notAutoClose true keeps the dialog open on outside touches, like the shorter constructor;
	 * false lets an outside touch cancel it without calling the listener.
	 */
	public MyDialogConfirm(Context context, String title , String text ,  OnMyMultiClickListener onMyClickListener,boolean notAutoClose ) {
		super(context, R.style.mydialog);
		this.onMyClickListener = onMyClickListener;
		this.title = title;
		this.text = text ;
		if(notAutoClose){//不会自动消失
			this.setCanceledOnTouchOutside(false);
		}else{//会自动消失
			this.setCanceledOnTouchOutside(true);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		setView();
	}

	public void setView(){
		titleTxt = (TextView) findViewById(R.id.dialog_title);
		contentTxt = (TextView) findViewById(R.id.dialog_content);
		okBtn = (TextView) findViewById(R.id.dialog_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		titleTxt.setText(title);
		contentTxt.setText(text);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok:
			// OK passes null as the argument to onMySureClick.
			onMyClickListener.onMySureClick(null);
			dismiss();
			break;
		case R.id.dialog_cancel:
			onMyClickListener.onMyCancelClick();
			dismiss();
			break;
		default:
			break;
		}
	}
}
