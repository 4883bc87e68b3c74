/*
 * Shows a titled list of strings, each with a check flag kept in the caller's ArrayList<Boolean>,
 * and lets the user flip single rows or all rows at once before confirming. Row taps and the
 * select-all header all write straight into that shared list and then refresh the
 * MultiChoiceAdapter, which reads the same list. onCreate inflates dialog_multichoice and then
 * calls setView to bind views and listeners. OK copies the flags into a boolean array for the
 * listener, Cancel only notifies it, and both then dismiss.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.adapter.MultiChoiceAdapter;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.ui.R;

import java.util.ArrayList;

public class MyDialogMultiAll extends Dialog implements View.OnClickListener {
	private LinearLayout dialog_multichoice_box;
	private TextView titleTxt;// 标题文本框
	private ListView listView;// 列表
	private ImageView multi_spinner_layout_check;// 全选框
	private TextView okBtn;// 确定按钮
	private TextView cancelBtn;// 取消按钮
	private ArrayList<String> types;// 列表内容
	private String title;// 标题
	private MultiChoiceAdapter adapter;
	/**
	 * The initializer is replaced in both constructors by the caller's list, so every toggle
	 * changes the caller's list too; it needs one flag per entry of types, since a row position
	 * indexes both.
	 */
	private ArrayList<Boolean> multiChoice=new ArrayList<Boolean>();
	/**
	 * Select-all state: 0 shows check_normal and the next header tap selects every row; 1 shows
	 * check_select and the next tap clears every row. It starts at 0 whatever flags were passed
	 * in.
	 */
	private int mulChoiceType = 0;
	private OnMyMultiClickListener onMyClickListener;
	private Context context;

	public MyDialogMultiAll(Context context, int titleId,
			ArrayList<String> types, ArrayList<Boolean> multiChoice,
			OnMyMultiClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = context.getString(titleId);
		this.onMyClickListener = onMyClickListener;
		this.types = types;
		this.multiChoice = multiChoice;
		// Built from a string resource id, the dialog closes on a touch outside; the String-title
		// constructor below keeps it open.
		setCanceledOnTouchOutside(true);
	}

	public MyDialogMultiAll(Context context, String title,
			ArrayList<String> types ,ArrayList<Boolean> multiChoice, OnMyMultiClickListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.title = title;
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

	/**
	 * Looks views up by id in the inflated layout, so it must run after setContentView, as
	 * onCreate does.
	 */
	public void setView() {
		titleTxt = (TextView) findViewById(R.id.dialog_multichoice_title);
		listView = (ListView) findViewById(R.id.dialog_multichoice_listview);
		okBtn = (TextView) findViewById(R.id.dialog_multichoice_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_multichoice_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		multi_spinner_layout_check=(ImageView) findViewById(R.id.multi_spinner_layout_check);
		multi_spinner_layout_check.setOnClickListener(this);
		multi_spinner_layout_check.setVisibility(View.VISIBLE);
		dialog_multichoice_box=(LinearLayout) findViewById(R.id.dialog_multichoice_box);
		// The whole header row and its check icon both lead to the same select-all case in
		// onClick.
		dialog_multichoice_box.setOnClickListener(this);
		titleTxt.setText(title);
		adapter = new MultiChoiceAdapter(context, types, multiChoice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击item之后的变化
				if (multiChoice.get(position)) {
					multiChoice.set(position, false);
				} else {
					multiChoice.set(position, true);
				}
				adapter.notifyDataSetChanged();
				// Any single flip drops the select-all state to 0, even when every row ends up
				// checked, so the next header tap selects all rather than clearing.
				multi_spinner_layout_check  .setImageResource(R.drawable.check_normal);
				mulChoiceType=0;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.multi_spinner_layout_check:
		case R.id.dialog_multichoice_box:
			// Example: state 0 with flags [true, false] becomes [true, true] and state 1; a second
			// tap gives [false, false] and state 0.
			if(mulChoiceType==0){
				//不选变为全选
				multi_spinner_layout_check.setImageResource(R.drawable.check_select);
				mulChoiceType = 1;
				for (int j = 0; j < multiChoice.size(); j++) {
					multiChoice.set(j, true);
				}
				adapter.notifyDataSetChanged();
			}else if(mulChoiceType==1){
				mulChoiceType=0;
				multi_spinner_layout_check.setImageResource(R.drawable.check_normal);
				//全选变为不选
				for (int j = 0; j < multiChoice.size(); j++) {
					multiChoice.set(j, false);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.dialog_multichoice_ok:
			Bundle bundle = new Bundle();
			// A Bundle stores booleans as boolean[], so the list is copied element by element; an
			// empty list gives an empty array.
			boolean[] multi = new boolean[multiChoice.size()];
			for (int i = 0; i < multiChoice.size(); i++) {
				multi[i] = multiChoice.get(i);
			}
			bundle.putBooleanArray("list", multi);
			// The listener is called before dismiss and must be non-null, or this tap throws.
			onMyClickListener.onMySureClick(bundle);
			dismiss();
			break;
		case R.id.dialog_multichoice_cancel:
			onMyClickListener.onMyCancelClick();
			dismiss();
			break;
		}
	}
}
