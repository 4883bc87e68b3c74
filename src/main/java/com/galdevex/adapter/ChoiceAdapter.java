/*
 * Shows an array of strings as simple rows, each with a divider below it except the last one.
 */
package com.galdevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevex.ui.R;

public class ChoiceAdapter extends MyAdapter {

	private String[] strings;
	/**
	 * A single holder field reused by every getView call. It is reassigned from the view's tag
	 * each time, so it always matches the row being bound.
	 */
	private MultiChoiceHolder holder;

	public ChoiceAdapter(Context context, String[] strings) {
		super(context);
		this.strings = strings;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		return this.strings[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MultiChoiceHolder();
			convertView = mInflater.inflate(R.layout.spinner_layout, null);
			holder.txt = (TextView) convertView.findViewById(R.id.spinner_layout_txt);
			holder.bLine = convertView.findViewById(R.id.spinner_layout_line);
			convertView.setTag(holder);
		}
		holder = (MultiChoiceHolder) convertView.getTag();
		holder.txt.setText(this.strings[position]);
		// The divider is hidden only on the final row: with 3 strings, position 2 hides it. Both
		// branches set visibility because views are recycled.
		if(position == strings.length-1){
			holder.bLine.setVisibility(View.GONE);
		}else{
			holder.bLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class MultiChoiceHolder {
		TextView txt;
		View bLine;
	}

}
