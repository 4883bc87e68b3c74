/*
 * Sends the typed feedback to the addbug endpoint with the user's phone number. onClick checks the
 * input and stores it, run() makes the request with one login retry after a timeout, and handler
 * shows the outcome and closes the page on success.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;

/**
 * 意见反馈：用户的文字经 addbug 上报 (userTel, subContent)，与通信出错时的上报同一个接口。
 */
public class FeedBackActivity extends BaseActivity {

	private TextView title;
	private Button sendBtn;
	private EditText feedbackText;
	/**
	 * The check in onClick trims the text, but this field keeps it as typed, so leading and
	 * trailing spaces are sent.
	 */
	private String feedbackContent;
	private DataInfo dataInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		setView();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		feedbackText = (EditText) findViewById(R.id.feedback_edit);

		title.setText("意见反馈");
		sendBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.feedback_submit:
			if (StringUnit.isEmpty(feedbackText.getText().toString().trim())) {
				showText("请输入您的意见或建议！");
			} else {
				feedbackContent = feedbackText.getText().toString();
				loadData(R.string.progress_submiting);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// 登录账号 (手机号) 作为 userTel，没有本地资料时用内存中的账号
		String userTel = MyApplication.account;
		if (userInfo != null && !StringUnit.isNullOrEmpty(userInfo.getUserAccount())) {
			userTel = userInfo.getUserAccount();
		}
		String[] values = { "userTel", userTel, "subContent", feedbackContent };
		dataInfo = RequestUrl.common(this, RequestUrl.headAll, "addbug", values, 0);
		// The timeout retry needs userInfo for the login, so without saved user data a timeout is
		// shown as an error.
		if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage())
				&& dataInfo.getMessage().contains("超时") && userInfo != null) {
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if (dataInfo.getState() == 1) {
				dataInfo = RequestUrl.common(this, RequestUrl.headAll, "addbug", values, 0);
			}
		}
		// The reply state becomes message.what: 0 shows the server message, and any other value
		// counts as success.
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				showText("提交成功，感谢您的反馈！");
				// The page closes only on success; after an error the typed text stays so the user
				// can send again.
				finish();
			}
		};
	};
}
