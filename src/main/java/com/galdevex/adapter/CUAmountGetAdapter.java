/*
 * Shows withdrawal records as list rows. addInfoList appends or replaces the records in mList and
 * mListKey and keeps the two lists in step. getView binds each position's record to a reused
 * ListHolder and wires a click that hands the row position and a Bundle to the page's item
 * listener.
 */
package com.galdevex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevex.bean.CUAmountGetInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.ui.R;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.DateUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录行：说明、日期、提现金额。Each id is shown at most once.
 */
public final class CUAmountGetAdapter extends MyAdapter {

	/**
	 * Rows in display order; positions from getView and from clicks index into this list.
	 */
	private ArrayList<CUAmountGetInfo> mList = new ArrayList<CUAmountGetInfo>();

	/**
	 * Ids of the models in mList, in the same order, used to reject repeats by id.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();

	@SuppressWarnings("unused")
	private OnMyClickListener clickListener;

	/**
	 * Called on every row click, so it must be set before rows are tapped.
	 */
	private OnMyItemClickListeners itemListener;

	@SuppressWarnings("unused")
	private float pxdp;

	public CUAmountGetAdapter(Context context, float pxdp,
			OnMyClickListener clickListener, OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		this.clickListener = clickListener;
		this.itemListener = itemListener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUAmountGetInfo getItem(int position) {
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when clear replaces the rows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CUAmountGetInfo item = getItem(position);

		// Only fresh rows get a holder; recycled rows keep the tag set here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_amount_log_item, null);
			ListHolder holder = new ListHolder();
			holder.proj_name = (TextView) convertView.findViewById(R.id.proj_text);
			holder.proj_date = (TextView) convertView.findViewById(R.id.proj_date);
			holder.proj_price = (TextView) convertView.findViewById(R.id.proj_price);
			convertView.setTag(holder);
		}

		final ListHolder holder = (ListHolder) convertView.getTag();

		holder.proj_name.setText(item.getText());
		holder.proj_date.setText(DateUnit.toString(item.getAddDate()));
		holder.proj_price.setTextColor(context.getResources().getColor(R.color.red_make));
		// The ￥ sign is joined to the ConvertUnit text of the amount.
		holder.proj_price.setText("￥" + ConvertUnit.toString(item.getAmount()));

		// 点击行：把记录 id 交给页面
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// type 0 marks a withdrawal record; the record id goes under orderID, while the
				// listener's first argument is the row position.
				bundle.putInt("type", 0);
				bundle.putInt("orderID", item.getId());
				itemListener.onMyItemClick(position, bundle);
			}
		});

		return convertView;
	}

	/**
	 * When clear is true, the old rows and keys are dropped first. Items equal to a kept one or
	 * sharing its id are skipped. The adapter notifies even for a null or empty list.
	 */
	public void addInfoList(List<CUAmountGetInfo> list, Boolean clear) {
		// clear is unboxed here, so it must not be null.
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list != null) {
			for (CUAmountGetInfo info : list) {
				// For example, two records with id 7 in one call keep only the first; both lookups
				// scan the kept rows linearly.
				if (!mList.contains(info) && !mListKey.contains(info.getId())) {
					mList.add(info);
					mListKey.add(info.getId());
				}
			}
		}
		notifyDataSetChanged();
	}

	static class ListHolder {
		TextView proj_name;
		TextView proj_date;
		TextView proj_price;
	}

}
