/*
 * Shows the contacts stored in the local database as a list, and keeps the title and a retry bar
 * in step with the socket login state. A repeating timer posts a check every 3 seconds to
 * loginHandler, which reads MyApplication.isSucSocketLogin on the main thread and updates the
 * views. reLogin restarts the message service, shows a loading dialog with a countdown and arms a
 * one-shot 15-second timeout. The polls resolve that attempt as a success, or the timeout resolves
 * it as a failure. Contacts are fetched again from the server when a child screen returns result
 * code 1, and the list is then rebuilt.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galdevex.bean.ContactInfo;
import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.service.MsgService;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity {

	private ListView listView;
	private int type;
	private SimpleAdapter adapter;
	private Button sureBtn;
	private TextView titleTxt;
	private MyApplication app;
	private LinearLayout btn_layout;
	/**
	 * checkLoginTimer drives the 3-second poll and showTimer is the one-shot re-login timeout;
	 * onDestroy cancels both.
	 */
	private Timer checkLoginTimer = null, showTimer = null;
	/**
	 * confirm is true only while a re-login is pending, so its success or failure message appears
	 * once. confirmInt is the countdown shown in the loading text.
	 */
	private boolean confirm = false;
	private int confirmInt = 15;

	// what == 0: periodic login state check, what == 1: re-login timeout
	private Handler loginHandler = new Handler() {
		// Timer threads only post messages here, so every view change happens on the thread that
		// created this handler.
		public void handleMessage(Message msg) {
				if (MyApplication.isSucSocketLogin) {
					btn_layout.setVisibility(View.GONE);
					titleTxt.setText(getResources()
							.getString(R.string.chat_message));
					if (confirm) {
						if(loading != null){
							loading.dismiss();
						}
						if(showTimer != null){
							showTimer.cancel();
						}
						showText("您已重登录成功！");
						confirm = false;
					}
				} else {
					btn_layout.setVisibility(View.VISIBLE);
					titleTxt.setText(getResources().getString(
							R.string.chat_message)
							+ "(离线)");
					if(loading != null){
						// Polls are 3 seconds apart, so from 15 the text reads 12, 9, 6, 3 and
						// then 0. The clamp stops a late tick from showing a negative count.
						confirmInt -= 3;
						if(confirmInt < 0){
							confirmInt = 0;
						}
						loading.setLoadText("正在刷新中，请耐心等待("+confirmInt+")...");
					}
					// what 1 comes only from the 15-second showTimer task. If the login is still
					// down at that point, the attempt ends with a failure message.
					if(msg.what == 1){
						if(loading != null){
							loading.dismiss();
						}
						if(showTimer != null){
							showTimer.cancel();
						}
						showText("抱歉！ 登录失败，请稍候重试！");
						confirm = false;
					}
				}			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) this.getApplicationContext();
		setContentView(R.layout.chat_layout);
		setView();
		// Polling starts after setView, because the handler writes to btn_layout and titleTxt.
		checkAcitive();
	}

	private void setView() {
		type = getIntent().getIntExtra("type", 0);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn.setText(R.string.add_contact);
		sureBtn.setVisibility(View.VISIBLE);
		sureBtn.setBackgroundResource(0);
		titleTxt.setText(R.string.chat_message);
		listView = (ListView) findViewById(R.id.chat_contact);
		btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
		// Posts one check straight away, so the title and retry bar are correct before the first
		// poll, which runs 1 second later.
		setLogin();
		disListView();
		
		titleTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reLogin();
				
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
			Intent intent = new Intent(this, ContactActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_layout:
		case R.id.quote_btn:

			reLogin();

			break;
		}

	}

	private void reLogin() {
		loading = new LoadingDialog(this);
		loading.setLoadText("正在刷新中，请耐心等待(15)...");
		loading.show();
		confirm = true;
		confirmInt = 15;
		// Restarts MsgService after the application's teardown call. The periodic poll then picks
		// up the new login result.
		app.DestroyServer();
		Intent service = new Intent(this, MsgService.class);
		startService(service);
		// Cancels any earlier timeout, so a repeated tap cannot fire a stale failure during the
		// new attempt.
		if (showTimer != null) {
			showTimer.cancel();
		}
		showTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {

				loginHandler.sendEmptyMessage(1);
			}
		};
		showTimer.schedule(task, 15000);
		
	}
	
	// Polls the login state every 3 seconds
	private void checkAcitive(){
		if (checkLoginTimer != null) {
			checkLoginTimer.cancel();
		}
		checkLoginTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {	
				setLogin();
			}
		};
		checkLoginTimer.schedule(task, 1000,3000);
	}
	
	@Override
	protected void onDestroy() {
		if(checkLoginTimer != null){
			checkLoginTimer.cancel();
		}
		if(showTimer != null){
			showTimer.cancel();
		}
		super.onDestroy();
	}
	
	private void setLogin() {
		loginHandler.sendEmptyMessage(0);
	}

	private void disListView() {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// arrayList is final and matches the adapter rows one to one, so a clicked position maps
		// back to the same ContactInfo.
		final ArrayList<ContactInfo> arrayList = DBOperation.getContact(this);
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name", arrayList.get(i).getName());
			data.add(hashMap);
		}
		adapter = new SimpleAdapter(this, data,
				R.layout.chat_contact_item, new String[] { "name" },
				new int[] { R.id.chat_contact_name });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ChatActivity.this,
						ChatLsitActivity.class);
				intent.putExtra("name", arrayList.get(position).getName());
				intent.putExtra("account", arrayList.get(position).getId());
				// Request code 1 lets onActivityResult reload contacts when this screen returns
				// result 1.
				startActivityForResult(intent, 1);
			}
		});
		listView.setAdapter(adapter);
	}

	private DataInfo dataInfo;

	/**
	 * State 0 shows the server's message. Any other state stores the returned contacts through
	 * JsonData. In both cases the list is rebuilt from the database.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.dismiss();
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				JsonData.getContact(ChatActivity.this,
						dataInfo.getData());
			}
			disListView();
		};
	};

	@Override
	public void run() {
		// The response is kept in the dataInfo field so that handleMessage can read it after the
		// state value is posted.
		dataInfo = RequestUrl.getContactList(this);
		handler.sendEmptyMessage(dataInfo.getState());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The contact picker (request 0) and the chat screen (request 1) both trigger a server
		// refresh only when they return result code 1.
		if (requestCode == 0) {
			if (resultCode == 1) {
				getContact();
			}

		} else if (requestCode == 1) {
			if (resultCode == 1) {
				getContact();
			}
		}
	}

	private void getContact() {
		loadData(R.string.progress_loading);
	}
}
