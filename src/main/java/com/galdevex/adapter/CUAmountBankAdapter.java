/*
 * Shows payment accounts as list rows of bank name and account number and reports a tap to the
 * page's item listener. Rows come only through addInfoList, which appends or replaces, skips ids
 * already held and refreshes the list; getView then binds each row from mList.
 */
package com.galdevex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevex.bean.PayAccountInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 付款账户行：银行名称和账号。type 1 为选择模式，点击行时 Bundle 里 isSelect 为 true，
 * 页面用行的 id 返回。Each id is shown at most once.
 */
public final class CUAmountBankAdapter extends MyAdapter {

	/**
	 * Rows in display order; getCount, getItem and getView read only this list.
	 */
	private ArrayList<PayAccountInfo> mList = new ArrayList<PayAccountInfo>();

	/**
	 * Ids of the rows in mList, kept in step with it by addInfoList; the int id is boxed, so
	 * contains compares by value.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();

	@SuppressWarnings("unused")
	private OnMyClickListener clickListener;

	private OnMyItemClickListeners itemListener;

	@SuppressWarnings("unused")
	private float pxdp;

	private int type;

	public CUAmountBankAdapter(Context context, float pxdp,
			OnMyClickListener clickListener, OnMyItemClickListeners itemListener, int type) {
		super(context);
		this.pxdp = pxdp;
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PayAccountInfo getItem(int position) {
		// A position past the end gives null instead of throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the account id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final PayAccountInfo item = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_amount_bank_item, null);
			ListHolder holder = new ListHolder();
			holder.bank_name = (TextView) convertView.findViewById(R.id.bank_item_name);
			holder.bank_account = (TextView) convertView.findViewById(R.id.bank_item_account);
			convertView.setTag(holder);
		}

		// The holder is built only when a view is inflated; a recycled view brings back the holder
		// it was tagged with then.
		final ListHolder holder = (ListHolder) convertView.getTag();

		holder.bank_name.setText(item.getBankName());
		holder.bank_account.setText(item.getAccountID());

		// 点击行：value 为账户 id，选择模式下 isSelect 为 true
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSelect", type == 1);
				// The listener is set again on every bind so a recycled row reports its current
				// account; the first argument is the account id, not the position.
				itemListener.onMyItemClick(item.getId(), bundle);
			}
		});

		return convertView;
	}

	public void addInfoList(List<PayAccountInfo> list, Boolean clear) {
		// With clear true both lists are emptied first, so the call replaces the rows; false
		// appends.
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list != null) {
			for (PayAccountInfo info : list) {
				// An info is skipped if it is already held or its id is: holding ids 3 and 5 and
				// passing 5, 7, 7 leaves 3, 5, 7.
				if (!mList.contains(info) && !mListKey.contains(info.getId())) {
					mList.add(info);
					mListKey.add(info.getId());
				}
			}
		}
		notifyDataSetChanged();
	}

	static class ListHolder {
		TextView bank_name;
		TextView bank_account;
	}

}
