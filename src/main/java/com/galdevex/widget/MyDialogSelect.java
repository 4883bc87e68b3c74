/*
 * Shows a titled single-choice list of strings through a ChoiceAdapter and reports the tapped
 * row's position to the listener. onCreate inflates dialog_single and then calls setView, which
 * binds the title, list and close icon. A row tap calls the listener and dismisses, while the
 * close icon only dismisses with no callback.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.adapter.ChoiceAdapter;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.ui.R;

public class MyDialogSelect extends Dialog {
	private TextView titleTxt;// 标题文本框
	private ListView listView;// 列表
	private String[] types;// 列表内容
	private String title;// 标题
	private ImageView btnClose;
	private ChoiceAdapter adapter;
	private OnMyItemClickListener onMyItemClickListener;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_single);
		setView();
	}

	public MyDialogSelect(Context context, String title, String[] types,
			OnMyItemClickListener onMyItemClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = title;
		this.types = types;
		this.onMyItemClickListener = onMyItemClickListener;
		// Touches outside do not dismiss it, so only a row tap or the close icon ends the dialog.
		setCanceledOnTouchOutside(false);
	}

	public void setView() {
		titleTxt = (TextView) findViewById(R.id.activity_dialog_single_title);
		listView = (ListView) findViewById(R.id.activity_dialog_single_listview);
		btnClose = (ImageView) findViewById(R.id.activity_dialog_single_close);

		titleTxt.setText(title);

		adapter = new ChoiceAdapter(context, types);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is the row's index into types, passed on before the dialog closes.
				onMyItemClickListener.onMyItemClick(position);
				adapter.notifyDataSetChanged();
				dismiss();
			}

		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
