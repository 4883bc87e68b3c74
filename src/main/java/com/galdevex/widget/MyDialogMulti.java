/*
 * Shows a titled dialog that lists the strings in types, with a check state per row taken from
 * multiChoice and drawn by MultiChoiceAdapter. Row taps are passed by position to
 * OnMyItemClickListener, and the list is then redrawn so that whatever the callback changed shows
 * at once. OK calls onMySureClick with a null bundle and Cancel calls onMyCancelClick on
 * OnMyMultiClickListener; both then dismiss, and no selection is passed through the bundle.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.adapter.MultiChoiceAdapter;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.ui.R;

import java.util.ArrayList;

public class MyDialogMulti extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private OnMyItemClickListener onMyItemClickListener;
	private OnMyMultiClickListener onMyClickListener;
	private TextView cancelBtn;
	private TextView okBtn;
	private TextView titleTxt;
	private ListView listView;
	private ArrayList<String> types;
	/**
	 * Both constructors overwrite this initial list with the caller's.
	 */
	private ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
	private MultiChoiceAdapter adapter;
	private String title;

	/**
	 * The int title is a string resource id resolved at construction; this variant lets outside
	 * touches cancel the dialog, while the String variant does not.
	 */
	public MyDialogMulti(Context context, int title, ArrayList<String> types, ArrayList<Boolean> multiChoice, OnMyItemClickListener onMyItemClickListener,
			final OnMyMultiClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = context.getString(title);
		this.onMyItemClickListener = onMyItemClickListener;
		this.onMyClickListener = onMyClickListener;
		this.types = types;
		this.multiChoice = multiChoice;
		setCanceledOnTouchOutside(true);
	}

	public MyDialogMulti(Context context, String title, ArrayList<String> types, ArrayList<Boolean> multiChoice,
			OnMyItemClickListener onMyItemClickListener, final OnMyMultiClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = title;
		this.onMyItemClickListener = onMyItemClickListener;
		this.onMyClickListener = onMyClickListener;
		this.types = types;
		this.multiChoice = multiChoice;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_multichoice);
		setView();
	}

	public void setView() {
		titleTxt = (TextView) findViewById(R.id.dialog_multichoice_title);
		listView = (ListView) findViewById(R.id.dialog_multichoice_listview);
		okBtn = (TextView) findViewById(R.id.dialog_multichoice_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_multichoice_cancel);

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		titleTxt.setText(title);

		// The adapter is built in setView, so it only exists once onCreate has run.
		adapter = new MultiChoiceAdapter(context, types, multiChoice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before notifyDataSetChanged, so the redraw reflects any state
				// it changed.
				onMyItemClickListener.onMyItemClick(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_multichoice_cancel:
			onMyClickListener.onMyCancelClick();
			dismiss();
			break;
		case R.id.dialog_multichoice_ok:
			// Null rather than a Bundle: the chosen rows are not sent with the OK callback.
			onMyClickListener.onMySureClick(null);
			dismiss();
			break;
		}
	}

}
