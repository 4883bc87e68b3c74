/*
 * Runs a one-to-one chat screen with the contact whose account arrives in the launching intent.
 * Local history is loaded from the database, and messages the user sends travel as framed strings
 * through the application's socket client. Text, pictures and contact deletion all follow the same
 * path: a click sets type and url, loadData leads to run, run picks a sender, and the sender's
 * socket listener posts a result to handler on the UI thread. Incoming messages arrive by
 * broadcast and are shown only if they come from the open contact.
 */
package com.galdevex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.R;
import com.galdevex.adapter.ChatListAdapter;
import com.galdevex.bean.ChatMessage;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.UserInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.socket.ClientSendThread;
import com.galdevex.socket.MessageListener;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.ImageUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

public class ChatLsitActivity extends BaseActivity {
	/**
	 * Operation codes stored in type; SENDMSG is also the handler message code that means success
	 * for every operation.
	 */
	private static final int SENDMSG = 1;
	private static final int DELETE = 2;
	private static final int LOGIN = 3;
	private static final int SENDPIC = 4;

	private TextView titleTxt;// 标题
	private Button sureBtn;// 菜单按钮
	private Button pictureBtn;//拍照
	private EditText contentTxt;
	private ListView listView;// 列表

	private ChatListAdapter chatListAdapter;

	/**
	 * Outgoing protocol frame built before loadData and read by sendMsg or deleteCotact on the
	 * worker side.
	 */
	private String url;
	/**
	 * Text being sent; the success listener in sendMsg reads it again to store and show the sent
	 * message.
	 */
	private String content;

	/**
	 * Selects what run does and what handler does on success, so each caller sets it just before
	 * calling loadData.
	 */
	private int type;

	private int mode;
	private String name;
	/**
	 * Static so that it outlives this instance. It holds the open contact while the screen exists
	 * and is reset to "-1" in onDestroy of the screen that set it last, so the receiver check in
	 * MsgReceiver matches no sender afterwards.
	 */
	public static String account = "-1";
	/** The screen that set account last; an older one destroyed later leaves account and ISSEE. */
	private static ChatLsitActivity shown;
	private ArrayList<ChatMessage> mList = new ArrayList<ChatMessage>();

	/**
	 * Temporary name shared between the camera capture file and its rotated "new_" copy.
	 */
	private String fileName;
	private String imgPath;
	/**
	 * newFile is the rotated picture that sendPicture uploads; pictureFile is the raw camera
	 * capture.
	 */
	private File newFile, pictureFile;
	/**
	 * Created with no looper argument while the activity is constructed, so it handles messages on
	 * the main thread, and socket callbacks use it to touch views. Every message first dismisses
	 * the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			switch (msg.what) {
			// Code 0 carries an error text from the server reply in obj.
			case 0:
				showText((String) msg.obj);
				break;
			case SENDMSG:
				// The same success code is read against the operation that was running: clear the
				// input for text, remove the contact and close for delete, or drop the sent file
				// for a picture.
				switch (type) {
				case SENDMSG:
					contentTxt.setText(null);
					displayListView(mList);

					break;
				case DELETE:
					DBOperation.deleteSingleContact(ChatLsitActivity.this,
							account);
					setResult(1);
					finish();
					break;
				case SENDPIC:
					// Cleared so the same picture is not uploaded again without a new selection.
					newFile = null;
					displayListView(mList);
					break;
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
		setContentView(R.layout.chat_list_layout);
		setView();
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		pictureBtn=(Button)findViewById(R.id.chat_take_picture);
		contentTxt = (EditText) findViewById(R.id.chat_editmessage);
		listView = (ListView) findViewById(R.id.chat_listview);
		sureBtn.setText(R.string.menu);
		sureBtn.setBackgroundResource(0);
		sureBtn.setVisibility(View.VISIBLE);

		name = this.getIntent().getStringExtra("name");
		// Sets the shared static contact before the receiver or any sender reads it, and marks
		// this instance as its owner.
		account = this.getIntent().getStringExtra("account");
		shown = this;
		type = this.getIntent().getIntExtra("type", 0);
		titleTxt.setText(name);
		chatListAdapter = new ChatListAdapter(this, mScreenWidth);
		// Rebuilds mList from stored history for this contact and the current user, replacing the
		// empty list made with the field.
		mList = DBOperation.getChatMsg(this, account, userInfo.getUserId());
		displayListView(mList);
		listView.setAdapter(chatListAdapter);
		if (mode == 1) {
			type = LOGIN;
			loadData(R.string.progress_loading);
		}

		// With no stored name for this account, an insert request goes to the server so the
		// contact is added.
		if (StringUnit.isEmpty(DBOperation
				.getContactName(this, account))) {
			ContactInsOrDel(account, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			if (type == 1) {
				Intent intent = new Intent(this, ChatActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.top_layout_sure:
			new MyDialogSelect(this, name,
					getResources().getStringArray(R.array.edit_chat),
					new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							switch (id) {
							case 0:
								// Deletion frame: the server action is in BODY, for example
								// "contactInsdel-delete-34" for account 34.
								type = DELETE;
								url = "<^>4|TO:|" + userInfo.getUserId()
										+ "-0-0|FORMAT:|0|DEVICE|2|"
										+ "BODY:|" + "contactInsdel-"
										+ "delete" + "-" + account + "<$>";
								loadData(R.string.deleting);
								break;
							case 1:
								// Clears only the local history; nothing is sent to the server, so
								// the result is shown at once.
								DBOperation.deleteChatMsg(
										ChatLsitActivity.this, account,
										userInfo.getUserId());
								chatListAdapter.clear();
								mList.clear();
								displayListView(mList);
								showText(R.string.delete_success);
								break;

							}
						}
					}).show();

			break;
		case R.id.chat_take_picture://拍照
			upPicture();
			break;
		case R.id.chat_send:
			content = contentTxt.getText().toString();
			// Empty input is rejected before any network work starts.
			if (StringUnit.isEmpty(content)) {
				showText(R.string.send_content_null);
				return;
			}
			type = SENDMSG;
			// For user 12, account 34 and text "hi" the frame is
			// "<^>0|TO:|12-34-(0)|FORMAT:|0|DEVICE|3|BODY:|hi<$>".
			url = "<^>" + 0 + "|TO:|"
					+ userInfo.getUserId() + "-" + account + "-(0)|FORMAT:|"
					+ 0 + "|DEVICE|3|" + "BODY:|" + content
					+ "<$>";
			loadData(R.string.sending);
			break;

		}
	}

	@Override
	public void run() {
		// Dispatches on type, which the click or result handler set before loadData.
		switch (type) {
		case SENDMSG:
			send();
			break;
		case DELETE:
			delete();
			break;
		case LOGIN:
			UserInfo u = DBOperation.getUserInfo(this);
			DataInfo data = RequestUrl.login(this, u.getUserAccount(),
					u.getPwd(), 1);
			handler.sendEmptyMessage(data.getState());
			break;
		case SENDPIC://上传图片
			sendFile();
			break;
		}
	}

	/**
	 * Passes the whole list to the adapter and then selects the position equal to its size so the
	 * view moves to the newest message.
	 */
	private void displayListView(ArrayList<ChatMessage> mList) {
		chatListAdapter.addChatMessageList(mList);
		listView
				.setSelection(mList.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Flag on the application showing that a chat screen is in the foreground; onDestroy
		// clears it only for the owning instance.
		application.ISSEE = true;
	}

	// 发送message
	private void send() {
		// If the client is not started, it is closed and restarted once; the message is sent only
		// if the restart succeeds, otherwise an error is shown.
		if (application.isClientStart()) {
			sendMsg();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart) {
				sendMsg();
			} else {
				showText(R.string.net_error_later);
			}
		}
	}

	/**
	 * Same reconnect-once pattern as send, with a delete-specific error text.
	 */
	private void delete() {
		if (application.isClientStart()) {
			deleteCotact();

		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart) {
				deleteCotact();
			} else {
				showText(R.string.net_error_delete);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A newer chat screen may already own account; only the owner resets it to "-1" so
		// MsgReceiver stops matching.
		if (shown == this) {
			application.ISSEE = false;
			account = "-1";
			shown = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hammer.message");
		// Registered in onStart and removed in onStop, so messages that arrive while the screen is
		// stopped are not added here and are seen only through history on the next load.
		registerReceiver(MsgReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(MsgReceiver);
	}

	private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ChatMessage msg = (ChatMessage) intent
					.getSerializableExtra("message");
			// Ignores null or empty messages and any sender other than the open contact.
			if (msg != null && !StringUnit.isEmpty(msg.getContent()) && msg.getFrom().equals(account)) {
				mList.add(msg);
				displayListView(mList);
			}
		}
	};

	public void sendMsg() {
		// When the application has no confirmed socket login, a login frame is queued first, and
		// its listener sets isSucSocketSend from whether the reply is empty.
		if (!application.isSucSocketSend) {
			String msg = "<^>" + 4 + "|TO:|" + "%s" + "-0-0|FORMAT:|0|"
					+ "DEVICE|3|" + "BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {
					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							application.isSucSocketSend = true;
						} else {
							application.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}
		ClientSendThread out = application.getClient().getClientOutputThread();
		if (out != null) {
			// An empty reply counts as success: the sent text is stored with format 0, added to
			// mList and reported with SENDMSG; any other reply is shown as an error through code
			// 0.
			out.setMessageListener(new MessageListener() {
				@Override
				public void Message(String msg) {
					if (StringUnit.isEmpty(msg)) {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setContent(content);
						chatMessage.setMsgType(0);
						chatMessage.setFrom(account);
						chatMessage
								.setTo(userInfo
										.getUserId());
						chatMessage.setFromWhere(0);
						DBOperation.saveChatMsg(ChatLsitActivity.this, 0,
								account, userInfo.getUserId(), "0", 0,
								3, content, 0);
						mList.add(chatMessage);
						handler.sendEmptyMessage(SENDMSG);
					} else {
						Message message = new Message();
						message.what = 0;
						message.obj = msg;
						handler.sendMessage(message);
					}
				}
			});
			// Sends the frame that onClick built in url, so url must be set before this runs.
			out.setMsg(url, null);
		}
	}

	/**
	 * 添加、删除联系人
	 * 
	 * @param userID
	 *            用户ID
	 * @param isInsert
	 *            true为添加,false为删除
	 */
	private void ContactInsOrDel(String userID, boolean isInsert) {
		// No request for a null or empty id.
		if (StringUnit.isNullOrEmpty(userID)) {
			return;
		}
		

		// Sent only when the socket login is already confirmed; otherwise nothing is queued.
		if (MyApplication.isSucSocketSend) {
			// 发送message
			String value = String.format("contactInsdel-%s-%s",
					isInsert ? "insert" : "delete", userID);
			String msg = "<^>" + 4 + "|TO:|" + "%s" + "-" + "%s"
					+ "-|FORMAT:|" + 0 + "|DEVICE|" + 3 + "|BODY:|%s<$>";
			// Frame is filled with the application uid and 0 in the TO part, plus the action body
			// such as "contactInsdel-insert-34".
			String url = String.format(msg, MyApplication.uid, 0, value);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {
					@Override
					public void Message(String msg) {
						if (!StringUnit.isEmpty(msg)) {

						}
					}
				});
				out.setMsg(url, null);
			}
		}
	}

	public void deleteCotact() {
		// Same login preamble as sendMsg before the deletion frame.
		if (!application.isSucSocketSend) {
			String msg = "<^>" + 4 + "|TO:|" + "%s" + "-" + 0 + "-" + 0
					+ "|FORMAT:|" + 0 + "|" + "DEVICE|" + 3
					+ "|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {
					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							application.isSucSocketSend = true;
						} else {
							application.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}
		ClientSendThread out = application.getClient().getClientOutputThread();
		if (out != null) {
			out.setMessageListener(new MessageListener() {
				@Override
				public void Message(String msg) {
					// On an empty reply, handler receives SENDMSG while type is DELETE, which
					// removes the contact locally and finishes with result 1.
					if (StringUnit.isEmpty(msg)) {
						handler.sendEmptyMessage(SENDMSG);
					} else {
						Message message = new Message();
						message.what = 0;
						message.obj = msg;
						handler.sendMessage(message);
					}
				}
			});
			out.setMsg(url, null);
		}
	}
	
	private void upPicture() {
		String[] sources = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_order_pictures), sources,
				new OnMyItemClickListener() {

					@Override
					public void onMyItemClick(int id) {
						switch (id) {
						case 0:
							// Camera capture goes into a fresh temp file; a null file means
							// external storage is unavailable, so the camera is not opened.
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(
									ChatLsitActivity.this, fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error);
								return;
							}
							ImageUnit.takePicture(ChatLsitActivity.this,
									Uri.fromFile(pictureFile));
							break;
						case 1:
							ImageUnit.selectImg(ChatLsitActivity.this);
							break;
						}
					}
				}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each picture source goes to RotaPictureActivity with request code 3, giving the source
		// path and a "new_" output path; only a successful code 3 starts the upload.
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:
			// Request 1 is handled as a camera capture into pictureFile, whose name fileName
			// built.
			if (resultCode == RESULT_OK) {
				newFile = FileUnit.getImgFilePath(ChatLsitActivity.this, "new_"
						+ fileName);
				intent.setClass(ChatLsitActivity.this, RotaPictureActivity.class);
				intent.putExtra("path", pictureFile.getPath());
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case 2:
			if (data != null) {
				Uri uri = data.getData();
				// Gallery results are resolved first as a non-standard URI and then through the
				// image content path if that gives an empty result.
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}
				// A new temp name is needed here because the gallery route never set fileName.
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
			}

			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// The rotated file now exists in newFile, so the upload runs through run and
				// sendFile.
				type = SENDPIC;
				loadData(R.string.sending);
			}
			break;
		}
	}
	
	private void sendFile() {
		// Reconnect-once wrapper around sendPicture, matching send.
		if (application.isClientStart()) {
			sendPicture();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart) {
				sendPicture();
			} else {
				showText(R.string.net_error_later);
			}
		}
	}

	private void sendPicture() {
		// Same conditional login preamble as the other senders.
		if (!application.isSucSocketSend) {
			// 登录
			String msg = "<^>" + 4 + "|TO:|" + "%s" + "-" + 0 + "-" + 0
					+ "|FORMAT:|" + 0 + "|DEVICE|" + 3
					+ "|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId,
					MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient()
					.getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {
					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							application.isSucSocketSend = true;
						} else {
							application.isSucSocketSend = false;
						}
					}
				});
				out.setMsg(login, null);
			}
		}
		// If no rotated picture is selected, the user is asked to pick one and nothing is sent.
		if (newFile == null) {
			showText(R.string.select_picture);
		} else {
			byte[] bFile = FileUnit.SetFileToByte(newFile);
			int fileSize = bFile.length;
			// Header only, with FORMAT 1 and the byte count in BODY followed by "-_-", for example
			// BODY:|2048-_- for a 2048-byte file; the bytes go as the second argument to setMsg,
			// not inside the string.
			url = "<^>" + 0 + "|TO:|"
					+ userInfo.getUserId() + "-" + account + "-(0)|FORMAT:|"
					+ 1 + "|DEVICE|3|" + "BODY:|" + fileSize + "-_-";
			ClientSendThread out = application.getClient().getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {
					@Override
					public void Message(String msg) {
						// On success the local path of the sent file is stored and shown as the
						// content with format 1, so the list can show the image from disk.
						if (StringUnit.isEmpty(msg)) {
							ChatMessage chatMessage = new ChatMessage();
							chatMessage.setContent(newFile.getPath());
							chatMessage.setMsgType(0);
							chatMessage.setFrom(account);
							chatMessage
									.setTo(userInfo
											.getUserId());
							chatMessage.setFromWhere(0);
							chatMessage.setFormat(1);
							DBOperation.saveChatMsg(ChatLsitActivity.this, 0,
									account, userInfo.getUserId(), "0", 1,
									3, newFile.getPath(), 0);
							mList.add(chatMessage);
							handler.sendEmptyMessage(SENDMSG);
						} else {
							Message message = new Message();
							message.what = 0;
							message.obj = msg;
							handler.sendMessage(message);
						}
					}
				});
				out.setMsg(url, bFile);
			}
		}
	}
			
}
