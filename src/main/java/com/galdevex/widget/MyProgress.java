/*
 * Download progress dialog whose layout is inflated in the constructor and whose progress bar is
 * handed to the caller to drive. Every cancel route reaches the OnCancelListener, which calls
 * versionListener.notUpdate: the cancel button, the back key, or an outside call to cancel().
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.imp.VersionListener;
import com.galdevex.ui.R;

/**
 * 下载进度框：进度条加取消按钮，取消（按钮或返回键）时调用 versionListener.notUpdate()
 */
public class MyProgress extends Dialog implements View.OnClickListener {
	private ProgressBar progressBar;
	private TextView cancelBtn;
	private VersionListener versionListener;

	/**
	 * The views are set up here, so getProgressBar() works before and after show().
	 */
	public MyProgress(Context context, VersionListener versionListener) {
		super(context, R.style.mydialog);
		this.versionListener = versionListener;
		setContentView(R.layout.dialog_progress);
		progressBar = (ProgressBar) findViewById(R.id.dialog_progress_bar);
		cancelBtn = (TextView) findViewById(R.id.dialog_progress_cancel);
		cancelBtn.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MyProgress.this.versionListener.notUpdate();
			}
		});
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_progress_cancel:
			// Calls cancel() rather than dismiss(), so the button takes the same path as the back
			// key and notUpdate is called.
			cancel();
			break;
		default:
			break;
		}
	}
}
