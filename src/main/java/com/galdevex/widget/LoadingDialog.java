/*
 * Dialog with a progress spinner and one text line. The text view is looked up at construction, so
 * both setLoadText overloads can change the text before the dialog is shown or while it is.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdevex.ui.R;

/**
 * 加载框：转圈的进度条加一行文字，文字在显示中也可以更新
 */
public class LoadingDialog extends Dialog {
	private TextView loadText;

	public LoadingDialog(Context context) {
		super(context, R.style.start_loadDialog);
		View layout = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		setContentView(layout);
		loadText = (TextView) layout.findViewById(R.id.loading_dialog_text);
		// Touches outside do not close the dialog, but the back key still cancels it by Dialog's
		// default.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置加载文字
	 */
	public void setLoadText(int textId) {
		loadText.setText(textId);
	}

	/**
	 * 设置加载文字
	 */
	public void setLoadText(String text) {
		loadText.setText(text);
	}
}
