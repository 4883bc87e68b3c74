/*
 * Binds order amount log entries to list rows showing text, date and a signed amount. Negative
 * amounts get a minus sign and a fixed literal color; other amounts get a plus sign and the
 * red_make color. Callers fill the rows through addInfoList, which skips entries whose object or
 * id is already present and notifies the list afterwards.
 */
package com.galdevex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevex.bean.CUOrderAmountLogModel;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.ui.R;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.DateUnit;

import java.util.ArrayList;
import java.util.List;

public final class CUOrderAmountLogAdapter extends MyAdapter {

	private ArrayList<CUOrderAmountLogModel> mList = new ArrayList<CUOrderAmountLogModel>();

	/**
	 * Ids of the entries in mList, kept parallel to it to reject repeats.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();

	private OnMyClickListener clickListener;

	@SuppressWarnings("unused")
	private OnMyItemClickListeners itemListener;

	@SuppressWarnings("unused")
	private float pxdp;

	public CUOrderAmountLogAdapter(Context context, float pxdp,
			OnMyClickListener clickListener, OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;

		this.clickListener = clickListener;
		this.itemListener = itemListener;

		mList.clear();
		mListKey.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUOrderAmountLogModel getItem(int position) {
		// Returns null past the end instead of throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CUOrderAmountLogModel item = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_amount_log_item, null);
			ListHolder holder = new ListHolder();
			// The proj_name holder field is bound to the proj_text view.
			holder.proj_name = (TextView) convertView
					.findViewById(R.id.proj_text);
			holder.proj_date = (TextView) convertView
					.findViewById(R.id.proj_date);
			holder.proj_price = (TextView) convertView
					.findViewById(R.id.proj_price);

			convertView.setTag(holder);
		}

		final ListHolder holder = (ListHolder) convertView.getTag();

		holder.proj_name.setText(item.getText());

		holder.proj_date.setText(DateUnit.toString(item.getAddDate()));

		// The sign is written separately and the absolute value is formatted, so -25.5 shows as "-
		// " followed by the formatted 25.5. Zero counts as positive.
		String t = "+ ";
		if (item.getAmount() < 0) {
			t = "- ";
			// Both branches set a color because recycled rows would otherwise keep the previous
			// entry's color.
			holder.proj_price.setTextColor(Color.parseColor("#329e4e"));
		} else {
			holder.proj_price.setTextColor(context.getResources().getColor(
					R.color.red_make));
		}

		holder.proj_price.setText(t
				+ ConvertUnit.toString(Math.abs(item.getAmount())));

		return convertView;
	}

	/**
	 * When clear is true, the rows are replaced; otherwise they are appended, skipping known
	 * objects and ids. A null clear throws on unboxing.
	 */
	public void addInfoList(List<CUOrderAmountLogModel> list, Boolean clear) {

		if (clear) {
			mList.clear();
			mListKey.clear();
		}

		if (list != null && !list.isEmpty()) {
			for (CUOrderAmountLogModel log : list) {
				if (!mList.contains(log)
						&& !mListKey.contains(log.getId())) {
					mList.add(log);
					mListKey.add(log.getId());
				}
			}
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	static class ListHolder {
		TextView proj_name;
		TextView proj_date;
		TextView proj_price;
	}

}
