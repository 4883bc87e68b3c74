/*
 * Collects a written reason from the user and submits it as an "applyagreement" status change for
 * the order passed in the intent under "OrderSingleInfo". The submit button checks the text, saves
 * it in feedbackContent and calls loadData, while run() sends the order's ids and that text and
 * posts the resulting state to handler. The handler dismisses the loading dialog, shows the
 * server's message and closes the screen only when the state is nonzero.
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
import com.galdevex.bean.OrderModel;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;

public class CUOrderAgreActivity extends BaseActivity  {

	private TextView title;
	private Button sendBtn;
	private EditText feedbackText;
	private OrderModel orderInfo;
	private String feedbackContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorder_agre_layout);
		setView();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		feedbackText = (EditText) findViewById(R.id.feedback_edit);
		
		title.setText("请求解约");
		sendBtn.setVisibility(View.GONE);
		
		orderInfo = (OrderModel) getIntent().getSerializableExtra(
				"OrderSingleInfo");
		// Without an order there is nothing to submit, so the screen closes.
		if (orderInfo == null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.feedback_submit:
			if (StringUnit.isEmpty(feedbackText.getText().toString())) {
				showText("请输入具体原因！");
			} else {
				// The text is copied into a field here so that run() reads the saved value rather
				// than the EditText.
				feedbackContent = feedbackText.getText().toString();
				loadData(R.string.progress_submiting);
			}
			break;
		default:
			break;
		}
	}

	private DataInfo dataInfo;
	@Override
	public void run() {
		// Alternating key/value pairs: the order's getOrderID goes under "id" and its getId under
		// "aid".
		String[] values = new String[] {"id",""+orderInfo.getOrderID(),"type","applyagreement","aid",""+orderInfo.getId(),"data",feedbackContent };
		dataInfo = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus", values, 0);
		// On a session timeout, log in again and retry once
		if(dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")){
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			// The request is retried only if login succeeds; otherwise dataInfo holds the login
			// result, and its state and message are what get reported.
			if(dataInfo.getState() == 1){
				dataInfo = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus", values, 0);
			}
		}
		// The state becomes msg.what, so the handler can branch on it and read the message from
		// the shared dataInfo field.
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}

			// On state 0 the screen stays open so the user can change the reason and submit again.
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				showText(dataInfo.getMessage());
				finish();
			}
		};
	};
}
