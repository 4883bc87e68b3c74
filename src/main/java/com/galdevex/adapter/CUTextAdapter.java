/*
 * Shows a list of strings as tappable text rows. Each row's text size is set in sp from the value
 * given at construction, and a tap reports the row's position to the listener. mArrayData is the
 * same list the ArrayAdapter superclass holds, so getView reads the items the superclass counts.
 */
package com.galdevex.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.ui.R;

import java.util.ArrayList;

public class CUTextAdapter extends ArrayAdapter<String>{
	
	private LayoutInflater layoutInflater;
	private ArrayList<String> mArrayData;
	private ArrayList<Boolean> selected = null;
	private OnMyItemClickListener clickListener;
	private float textSize;
	private int type = 0;

	public CUTextAdapter(Context context, ArrayList<String> arrayData,float textSize,int type,OnMyItemClickListener clickListener) {
		super(context, R.string.no_data,arrayData);
		mArrayData = arrayData;
		this.textSize = textSize;
		this.clickListener = clickListener;
		this.type = type;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public CUTextAdapter(Context context, ArrayList<String> arrayData,float textSize,ArrayList<Boolean> selected,OnMyItemClickListener clickListener) {
		super(context, R.string.no_data,arrayData);
		mArrayData = arrayData;
		this.textSize = textSize;
		this.selected = selected;
		this.clickListener = clickListener;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated against parent without attaching it, so the parent's layout
			// params apply to it.
			convertView = this.layoutInflater.inflate(R.layout.cuchoose_menu_item, parent, false);
			final TxtHolder holder = new TxtHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.choose_menu_item_txt);
			convertView.setTag(holder);
		}
		final TxtHolder holder = (TxtHolder) convertView.getTag();
		holder.nameTxt.setText(mArrayData.get(position));
		// The size is applied in sp on every bind, so a recycled row always matches and follows
		// the user's font scale.
		holder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		// The listener is replaced on each bind so that a recycled view reports its current
		// position and not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.onMyItemClick(position);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the one TextView of each row, reached through the view's tag.
	 */
	static class TxtHolder {
		TextView nameTxt;
	}

}
