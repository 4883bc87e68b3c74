/*
 * Binds message records to list rows showing the text and a short date. Messages linked to an
 * order also show an order button, and tapping the row opens CUOrderDetailActivity with that order
 * id. Callers fill the rows through addInfoList, which skips items whose object or id is already
 * held and keeps mList and mListKey parallel. Of the two constructors, only the second stores an
 * operate listener.
 */
package com.galdevex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.MessageModel;
import com.galdevex.imp.MyAdapterOperateListener;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.ui.CUOrderDetailActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class CUMessageAdapter extends MyAdapter {

	private ArrayList<MessageModel> mList = new ArrayList<MessageModel>();

	/**
	 * Ids of the items in mList, in the same order, used to reject repeats.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();

	private DataInfo dataInfo = new DataInfo();

	private BitmapManager bmpManager;

	private OnMyClickListener clickListener;

	@SuppressWarnings("unused")
	private OnMyItemClickListeners itemListener;
	/**
	 * Set only by the five-argument constructor and null otherwise.
	 */
	private MyAdapterOperateListener operate;
	private float pxdp;

	@SuppressWarnings("unused")
	private int type;

	@SuppressWarnings("unused")
	private int size;

	/**
	 * Leaves operate null; the context must be an Activity.
	 */
	public CUMessageAdapter(Activity context, float pxdp,
			OnMyClickListener clickListener, OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));

		this.clickListener = clickListener;
		this.itemListener = itemListener;

		mList.clear();
		mListKey.clear();
	}

	/**
	 * Same setup as the other constructor, and also stores the operate listener.
	 */
	public CUMessageAdapter(Activity context, float pxdp,
			OnMyClickListener clickListener, OnMyItemClickListeners itemListener,
			MyAdapterOperateListener oper) {
		super(context);
		this.pxdp = pxdp;

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));

		this.clickListener = clickListener;
		this.itemListener = itemListener;
		this.operate = oper;

		mList.clear();
		mListKey.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MessageModel getItem(int position) {
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageModel item = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_message_item, null);
			ListHolder holder = new ListHolder();
			holder.msgbox = (LinearLayout) convertView
					.findViewById(R.id.msgbox);

			holder.msgbtn = (TextView) convertView.findViewById(R.id.msgbtn);
			holder.msgtext = (TextView) convertView.findViewById(R.id.msgtext);
			holder.msgdate = (TextView) convertView.findViewById(R.id.msgdate);
			convertView.setTag(holder);
		}

		final ListHolder holder = (ListHolder) convertView.getTag();

		holder.msgtext.setText(item.getMessage());
		holder.msgdate.setText(DateUnit.toStringSmall(item.getAddDate()));

		// Rows are recycled, so the click target and button are reset first. Otherwise a row
		// reused from an order message would keep its button and open the wrong order.
		holder.msgbox.setOnClickListener(null);
		holder.msgbtn.setVisibility(View.GONE);

		int joinid = item.getJoinID();
		int typeid = item.getTypeID();

		// Only order-linked messages get the button. A joinID of 57 with typeID 0 shows 订单 (order)
		// and opens order 57; the same joinID with typeID 1 stays plain.
		if (joinid > 0 && typeid == 0) {
			holder.msgbtn.setVisibility(View.VISIBLE);
			holder.msgbtn.setText("订单");
			holder.msgbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CUOrderDetailActivity.class);
					intent.putExtra("orderID", item.getJoinID());
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * When clear is true, the rows are replaced; otherwise they are appended, skipping equal
	 * objects and known ids. The list is always notified, and a null clear throws on unboxing.
	 */
	public void addInfoList(List<MessageModel> list, Boolean clear) {

		if (clear) {
			mList.clear();
			mListKey.clear();
		}

		if (list != null && !list.isEmpty()) {
			for (MessageModel message : list) {
				if (!mList.contains(message)
						&& !mListKey.contains(message.getId())) {
					mList.add(message);
					mListKey.add(message.getId());
				}
			}
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches one row's child views for reuse.
	 */
	static class ListHolder {
		LinearLayout msgbox;
		TextView msgtext;
		TextView msgbtn;
		TextView msgdate;
	}

}
