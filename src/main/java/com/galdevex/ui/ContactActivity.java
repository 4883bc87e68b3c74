/*
 * Searches chat contacts through the socket client and adds a chosen one. The search and the add
 * both set url and type and call loadData. run() makes sure the client is started and sendMsg()
 * queues the record; the send listener posts SENDMSG or an error to handler. Search results come
 * back later as a broadcast and replace contactList. An add succeeds when the send succeeds, and
 * the page then saves the contact locally and closes with result 1.
 */
package com.galdevex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galdevex.bean.ContactInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.socket.ClientSendThread;
import com.galdevex.socket.MessageListener;
import com.galdevex.unit.MemberInfo;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加联系人：按关键字向聊天服务器查询 (contactselect-关键字)。
 * 查询结果由消息服务收到后以 "com.hammer.contacts" 广播 (extra message 为 id:name 的 JSON)，
 * 本页接收后经 JsonData.getSelectContact 列出；点选后发 contactInsdel-insert-ID 并存入本地联系人，
 * 以结果 1 返回 ChatActivity (请求 0) 重新读取联系人。
 */
public class ContactActivity extends BaseActivity {
	/**
	 * type tells handler what the last send was for: SELECT waits for the broadcast and INSERT
	 * saves and closes.
	 */
	private static final int SELECT = 1;
	private static final int INSERT = 2;
	/**
	 * Posted when the client reports an empty error after a send.
	 */
	private static final int SENDMSG = 3;

	private TextView titleTxt;
	private Button sureBtn;
	private EditText keyTxt;
	private ListView listView;
	private TextView emptyTxt;

	/**
	 * Rows match contactList by index, so item clicks read the contact at the same position.
	 */
	private ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
	private ContactInfo selectContact;
	private int type = 0;
	/**
	 * The record for the next send; run() sends whatever was stored here last.
	 */
	private String url;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			switch (msg.what) {
			// 发送失败：显示出错信息
			case 0:
				// obj carries the error text from sendError.
				showText((String) msg.obj);
				break;
			case SENDMSG:
				if (type == SELECT) {
					// 查询已发出，结果由广播送来
					emptyTxt.setText("正在查询，请稍候...");
					emptyTxt.setVisibility(View.VISIBLE);
				} else if (type == INSERT) {
					// The local save is skipped when the ID is already a contact, but the server
					// record has already been sent either way.
					if (!DBOperation.isContact(ContactActivity.this, selectContact.getId())) {
						DBOperation.saveContact(ContactActivity.this, selectContact.getName(),
								selectContact.getId());
					}
					showText("联系人已添加！");
					// 结果 1：联系人有变化
					setResult(1);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_layout);
		setView();
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		keyTxt = (EditText) findViewById(R.id.contact_key);
		listView = (ListView) findViewById(R.id.contact_list);
		emptyTxt = (TextView) findViewById(R.id.contact_empty);
		titleTxt.setText(R.string.add_contact);
		sureBtn.setVisibility(View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in a field because handler saves this contact only after the send succeeds.
				selectContact = contactList.get(position);
				// 发给服务器：自己的ID，添加对方的ID
				String value = String.format("contactInsdel-%s-%s", "insert", selectContact.getId());
				String msg = "<^>" + 4 + "|TO:|" + "%s" + "-" + "%s" + "-|FORMAT:|" + 0 + "|DEVICE|" + 3
						+ "|BODY:|%s<$>";
				// For example, with uid 12 and a contact ID of 34 the record is
				// <^>4|TO:|12-0-|FORMAT:|0|DEVICE|3|BODY:|contactInsdel-insert-34<$>.
				url = String.format(msg, MyApplication.uid, 0, value);
				type = INSERT;
				loadData(R.string.progress_submiting);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.contact_search:
			String key = keyTxt.getText().toString().trim();
			if (StringUnit.isEmpty(key)) {
				showText(R.string.key_null);
				return;
			}
			// 记录内容不能含 '|'、'-'
			key = key.replace("|", "").replace("-", "");
			url = "<^>" + 4 + "|TO:|" + MyApplication.uid + "-0-0|FORMAT:|" + 0 + "|DEVICE|" + 3
					+ "|BODY:|contactselect-" + key + "<$>";
			type = SELECT;
			loadData(R.string.progress_loading);
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// With no client, an error is posted; with a client that is not started, the code closes
		// it and starts it again once, and stores the result in setClientStart.
		if (application.getClient() == null) {
			sendError(getString(R.string.net_error_later));
		} else if (application.isClientStart()) {
			sendMsg();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart) {
				sendMsg();
			} else {
				sendError(getString(R.string.net_error_later));
			}
		}
	}

	private void sendError(String text) {
		Message message = new Message();
		message.what = 0;
		message.obj = text;
		handler.sendMessage(message);
	}

	/**
	 * 与聊天页相同：未登录时先发登录记录，再发本次记录
	 */
	private void sendMsg() {
		// The login record is queued only while the flag is false; its listener sets the flag true
		// on an empty reply and false otherwise.
		if (!MyApplication.isSucSocketSend) {
			String msg = "<^>" + 4 + "|TO:|" + "%s" + "-0-0|FORMAT:|0|" + "DEVICE|3|" + "BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId, MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient().getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {
					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							MyApplication.isSucSocketSend = true;
						} else {
							MyApplication.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}
		// The output thread is fetched again, and this listener is set after the login one, so
		// replies after this point go to the search or add callback.
		ClientSendThread out = application.getClient().getClientOutputThread();
		if (out != null) {
			out.setMessageListener(new MessageListener() {
				@Override
				public void Message(String msg) {
					if (StringUnit.isEmpty(msg)) {
						// An empty string from the client means the record was sent.
						handler.sendEmptyMessage(SENDMSG);
					} else {
						sendError(msg);
					}
				}
			});
			out.setMsg(url, null);
		} else {
			sendError(getString(R.string.net_error_later));
		}
	}

	/**
	 * 显示查询到的联系人
	 */
	private void disListView() {
		// Only the name is mapped into the rows, and each one uses the chat contact item layout.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < contactList.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name", contactList.get(i).getName());
			data.add(hashMap);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.chat_contact_item,
				new String[] { "name" }, new int[] { R.id.chat_contact_name });
		listView.setAdapter(adapter);
		if (contactList.size() > 0) {
			emptyTxt.setVisibility(View.GONE);
		} else {
			emptyTxt.setText(R.string.no_data);
			emptyTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 查询结果只在本页可见时接收
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MemberInfo.CONTACTS);
		// Registered in onStart and removed in onStop, so results that arrive while the page is
		// hidden are missed.
		registerReceiver(contactReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(contactReceiver);
	}

	private BroadcastReceiver contactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			ArrayList<ContactInfo> list = null;
			// An empty message clears the list and shows the no-data text.
			if (!StringUnit.isEmpty(message)) {
				// 不列出自己
				list = JsonData.getSelectContact(ContactActivity.this, message,
						"" + MyApplication.uid);
			}
			// Each broadcast replaces the list rather than adding to it.
			contactList.clear();
			if (list != null) {
				contactList.addAll(list);
			}
			disListView();
		}
	};
}
