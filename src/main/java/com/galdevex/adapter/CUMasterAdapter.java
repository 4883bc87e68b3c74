/*
 * Binds worker profile records to list rows showing name, service area, tag, success count,
 * reputation percentage, verification icon and head image. Tapping a row opens
 * CUMasterDetailActivity with the whole record as an extra. Callers fill the rows through
 * addInfoList. Unlike the comment adapter, it keeps no id list, so repeated records are shown
 * again. A handler forwards the dataInfo message to clickListener.
 */
package com.galdevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevex.bean.CUMasterInfo;
import com.galdevex.bean.DataInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.ui.CUMasterDetailActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.PullCitys;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class CUMasterAdapter extends MyAdapter {

	private ArrayList<CUMasterInfo> mList = new ArrayList<CUMasterInfo>();

	private DataInfo dataInfo = new DataInfo();

	/**
	 * Head image loader, built with the decoded headimg drawable.
	 */
	private BitmapManager bmpManager;

	private OnMyClickListener clickListener;

	@SuppressWarnings("unused")
	private OnMyItemClickListeners itemListener;

	/**
	 * Base size in pixels; head images load at 60% of it, so 100 gives 60 by 60.
	 */
	private float pxdp;

	public CUMasterAdapter(Context context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.headimg));

		this.clickListener = clickListener;
		this.itemListener = itemListener;

		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUMasterInfo getItem(int position) {
		// Returns null past the end rather than throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CUMasterInfo item = getItem(position);

		// A new row is inflated only when there is none to recycle; its child views are cached in
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_master_item, null);
			ListHolder holder = new ListHolder();
			holder.master_comment = (TextView) convertView
					.findViewById(R.id.master_comment);
			holder.master_name = (TextView) convertView
					.findViewById(R.id.master_name);
			holder.master_addr = (TextView) convertView
					.findViewById(R.id.master_addr);
			holder.master_class = (TextView) convertView
					.findViewById(R.id.master_class);
			holder.master_acceptnum = (TextView) convertView
					.findViewById(R.id.master_acceptnum);
			holder.master_head = (ImageView) convertView
					.findViewById(R.id.master_head);
			holder.master_suc = (ImageView) convertView
					.findViewById(R.id.master_suc);

			convertView.setTag(holder);
		}

		final ListHolder holder = (ListHolder) convertView.getTag();
		holder.master_name.setText(item.getName());
		// Prefers the service city when positive, else the account city: service 0 and city 12
		// gives 12. If both are 0 or less, the row shows 全国 (nationwide).
		int cityID = item.getServicecityID() > 0 ? item.getServicecityID() : item.getCityid();
		holder.master_addr.setText(cityID > 0 ? PullCitys.getAddress(context, cityID, false) : "全国");
		holder.master_class.setText(item.getTag());
		// The count is concatenated to a string because setText with an int would be read as a
		// resource id.
		holder.master_acceptnum.setText(item.getCountSuc() + "");
		float reputably = item.getReputably();
		// Only values strictly between 0 and 1 become a rounded percent: 0.876 gives 87.6 + 0.5 =
		// 88.1, so 88%. Zero, negatives and values of 1 or more show 100%.
		holder.master_comment.setText(reputably < 1 && reputably > 0 ? (int) (reputably * 100 + 0.5) + "%" : "100%");
		// An IsRName of 1 picks stateover; any other value picks statenormal.
		holder.master_suc.setImageResource(item.getIsRName() == 1 ? R.drawable.stateover : R.drawable.statenormal);
		// With no head image URL, the local headimg resource is set directly, which also clears an
		// image left by a recycled row.
		if (StringUnit.isNullOrEmpty(item.getHeadImage()))
			holder.master_head.setImageResource(R.drawable.headimg);
		else
			bmpManager.loadCutPic(context, StringUnit.getSmallImgUrl(item.getHeadImage()), holder.master_head,
					(int) (pxdp * 0.6), (int) (pxdp * 0.6));

		// The listener is set on every bind, so a recycled row opens its current record. Passing
		// the record through putExtra requires CUMasterInfo to be Serializable or Parcelable.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CUMasterDetailActivity.class);
				intent.putExtra("CUMasterInfo", item);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * A type of 1 replaces the rows, and any other value appends them with no duplicate check. The
	 * list is notified in every case.
	 */
	public void addInfoList(List<CUMasterInfo> list, int type) {

		if (type == 1) {
			mList.clear();
		}

		if (list != null && !list.isEmpty()) {
			for (CUMasterInfo master : list) {
				mList.add(master);
			}
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds one row's child views for reuse.
	 */
	static class ListHolder {
		TextView master_comment;
		TextView master_name;
		TextView master_addr;
		TextView master_class;
		TextView master_acceptnum;
		ImageView master_head;
		ImageView master_suc;
	}

	private class RequestThread extends Thread {

		String id;

		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
		}
	}

	/**
	 * Forwards the dataInfo message to clickListener regardless of the message received.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			clickListener.onMyClick(dataInfo.getMessage());

			if (dataInfo.getState() == 0) {

			}

		}
	};

}
