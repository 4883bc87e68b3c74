/*
 * Lists the phone's contacts with their numbers and returns the tapped number to the caller. run
 * calls getAddressDate, which walks the contacts provider, adds one row per phone number to
 * listItem, and posts a message to the handler. The handler dismisses the loading indicator and
 * either binds listItem to the ListView or shows a no-data text. A tap puts that row's number in
 * the "phone" extra, sets result code 1 and finishes.
 */
package com.galdevex.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressBookActivity extends BaseActivity {

	private ListView listView;
	private Button sureBtn;
	private TextView titleTxt;
	private SimpleAdapter adapter;

	/**
	 * Each row has keys "name" and "ItemPhone"; a contact with two numbers yields two rows with
	 * the same name.
	 */
	private ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

	/**
	 * Created on the activity's thread, so handleMessage runs there even when getAddressDate posts
	 * from another thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			loading.dismiss();

			// 1 is sent whenever the contacts cursor had a row, even if no contact had a number
			// and the list is empty.
			if (msg.what == 1) {
				// 创建一个SimpleAdapter
				adapter = new SimpleAdapter(AddressBookActivity.this, listItem,
						R.layout.address_book_list_item, new String[] { "name",
								"ItemPhone" }, new int[] {
								R.id.address_book_list_item_name,
								R.id.address_book_list_item_number });
				// 为ListView绑定适配器
				listView.setAdapter(adapter);
			} else {
				showText(R.string.no_data);
			}

		};
	};

	/** 功能描述：OnCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_list);
		setView();
	}

	/**
	 * 功能描述：初始化控件
	 */
	private void setView() {

		listView = (ListView) findViewById(R.id.address_book_list_listview);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// 控件的设置
		titleTxt.setText(R.string.select_phone);
		sureBtn.setVisibility(View.GONE);
		// 异步加载地址数据信息
		loadData(R.string.progress_loading);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				// position indexes listItem directly because the adapter was built over that same
				// list.
				intent.putExtra("phone", String.valueOf(listItem.get(position)
						.get("ItemPhone")));
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void run() {
		getAddressDate();
	}

	/**
	 * 功能描述：获取本机通讯录信息(姓名，手机号码)
	 */
	private void getAddressDate() {
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);

		// An empty contacts cursor sends 0, which shows the no-data text.
		if (cur.moveToFirst()) {
			int idColumn = cur.getColumnIndex(Contacts._ID);
			int displayNameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME);
			do {
				// 取得联系人的ID索引值
				String contactId = cur.getString(idColumn);// 获取id
				String disPlayName = cur.getString(displayNameColumn);// 获取名称
				int phoneCount = cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				// Contacts without any number are skipped without a second query.
				if (phoneCount > 0) {
					// 得到联系人的电话号(一个人有可能有多个号码)
					Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
							+ "=" + contactId, null, null);

					if (phones.moveToFirst()) {
						do {
							String phoneNumber = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", disPlayName);
							map.put("ItemPhone", phoneNumber);
							listItem.add(map);
						} while (phones.moveToNext());

					}
					phones.close();
				}

			} while (cur.moveToNext());
			// Posted only after all rows are added, so the adapter is built over the complete
			// list.
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}
		cur.close();
	}

}
