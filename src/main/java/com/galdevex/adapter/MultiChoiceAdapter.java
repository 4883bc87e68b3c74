package com.galdevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevex.ui.R;

import java.util.ArrayList;

/**
 * Multi-choice rows: each row shows a string and a check image for the Boolean at the same index.
 * Both lists are the caller's own objects, so a change the caller makes shows after
 * notifyDataSetChanged.
 */
public class MultiChoiceAdapter extends MyAdapter {

	private ArrayList<String> strings;
	private ArrayList<Boolean> multiChoice;

	public MultiChoiceAdapter(Context context, ArrayList<String> strings, ArrayList<Boolean> multiChoice) {
		super(context);
		this.strings = strings;
		this.multiChoice = multiChoice;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return strings.size();
	}

	@Override
	public Object getItem(int position) {
		return this.strings.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiChoiceHolder holder;
		if (convertView == null) {
			holder = new MultiChoiceHolder();
			convertView = mInflater.inflate(R.layout.multi_choice_item, null);
			holder.txt = (TextView) convertView.findViewById(R.id.multi_choice_item_txt);
			holder.check = (ImageView) convertView.findViewById(R.id.multi_choice_item_check);
			holder.bLine = convertView.findViewById(R.id.multi_choice_item_line);
			convertView.setTag(holder);
		}
		holder = (MultiChoiceHolder) convertView.getTag();
		holder.txt.setText(this.strings.get(position));
		// A missing Boolean counts as not chosen.
		if (position < multiChoice.size() && multiChoice.get(position)) {
			holder.check.setImageResource(R.drawable.check_select);
		} else {
			holder.check.setImageResource(R.drawable.check_normal);
		}
		// The divider is hidden only under the last row.
		if (position == strings.size() - 1) {
			holder.bLine.setVisibility(View.GONE);
		} else {
			holder.bLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class MultiChoiceHolder {
		TextView txt;
		ImageView check;
		View bLine;
	}

}
