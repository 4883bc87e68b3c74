/*
 * Binds comment records to list rows, each showing the reviewer name, project names, date, a
 * five-star rating, a rating label, the comment text and an optional product thumbnail that opens
 * a photo viewer. Callers fill the rows through addInfoList, which keeps mList and mListKey in
 * step and tells the list to redraw. getView reuses recycled rows through a ListHolder stored as
 * the view tag. A RequestThread posts the dataInfo state to handler, which passes the dataInfo
 * message on to clickListener.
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

import com.galdevex.bean.CommentModel;
import com.galdevex.bean.DataInfo;
import com.galdevex.imp.OnMyClickListener;
import com.galdevex.imp.OnMyItemClickListeners;
import com.galdevex.ui.PhotosActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.ImagesHandler;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class CUCommentAdapter extends MyAdapter {

	/**
	 * Rows in display order; every add or clear also updates mListKey so the two lists stay
	 * parallel.
	 */
	private ArrayList<CommentModel> mList = new ArrayList<CommentModel>();

	/**
	 * Ids of the items in mList, checked so that an item whose id is already shown is skipped even
	 * when it is a different object.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();

	private DataInfo dataInfo = new DataInfo();

	/**
	 * Thumbnail loader, built with the decoded nopic drawable.
	 */
	private BitmapManager bmpManager;

	private OnMyClickListener clickListener;

	@SuppressWarnings("unused")
	private OnMyItemClickListeners itemListener;

	/**
	 * Thumbnail width and height in pixels, cast to int when loading.
	 */
	private float pxdp;

	private int type;

	private int size;

	public CUCommentAdapter(Context context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));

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
	public CommentModel getItem(int position) {
		// A position past the end returns null instead of throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CommentModel item = getItem(position);

		// Child views are looked up only when a new row is inflated; later binds read them back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.cu_master_detail_right_item, null);
			ListHolder holder = new ListHolder();
			holder.comment_name = (TextView) convertView
					.findViewById(R.id.comment_name);
			holder.comment_date = (TextView) convertView
					.findViewById(R.id.comment_date);
			holder.comment_detail = (TextView) convertView
					.findViewById(R.id.comment_detail);
			holder.comment_task = (TextView) convertView
					.findViewById(R.id.comment_task);
			holder.comment_Score = (TextView) convertView
					.findViewById(R.id.comment_Score);
			holder.cmt_evaluate = (TextView) convertView
					.findViewById(R.id.cmt_evaluate);
			holder.comment_head = (ImageView) convertView
					.findViewById(R.id.comment_head);

			convertView.setTag(holder);
		}

		final ListHolder holder = (ListHolder) convertView.getTag();

		String name = item.getForUserName();
		holder.comment_name.setText(name);

		holder.comment_task.setText("项目：" + item.getProductSubNames());

		holder.comment_date.setText(DateUnit.FormatToDate(item.getAddDate(),
				"yyyy-MM-dd HH:mm:ss"));

		String tmp = "";
		// Builds five stars, filled for each rating point: evaluate 3 gives ★★★☆☆, anything above
		// 5 gives five filled, and 0 or less gives five hollow.
		int num = item.getEvaluate();
		for (int i = 0; i < 5; i++) {
			if (i < num)
				tmp += "\u2605";
			else
				tmp += "\u2606";
		}
		holder.cmt_evaluate.setText(tmp);

		// 1 maps to 差评 (negative), 2 or 3 to 中评 (neutral), and any other value, including 0, 4 and
		// 5, to 好评 (positive).
		switch (num) {
		case 1:
			tmp = "差评";
			break;
		case 2:
		case 3:
			tmp = "中评";
			break;
		default:
			tmp = "好评";
			break;
		}

		holder.comment_Score.setText(tmp);

		String deatil = item.getCommentText();
		// Empty comment text falls back to the rating label, so the row never shows blank detail
		// text.
		if (StringUnit.isNullOrEmpty(deatil)) {
			deatil = tmp;
		}

		holder.comment_detail.setText(deatil);

		// The result is a comma-separated list whose first entry becomes the thumbnail; newImages
		// is a final copy so the click listener can capture it.
		String imageString = ImagesHandler.GetOrderShowImages(
				item.getProductLogo(), item.getProductImages());
		final String newImages = imageString;
		if (!StringUnit.isNullOrEmpty(imageString)) {
			holder.comment_head.setVisibility(View.VISIBLE);
			String logo = imageString.split(",")[0];
			bmpManager.loadCutPic(context,
					StringUnit.getSmallImgUrl(logo), holder.comment_head,
					(int) pxdp, (int) pxdp);

			if (!StringUnit.isEmpty(imageString)) {
				holder.comment_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent picintent = new Intent();
						// The whole list goes to the viewer with index 0, so it opens on the same
						// image as the thumbnail.
						picintent.putExtra("urlArray", newImages.split(","));
						picintent.putExtra("index", 0);
						picintent.setClass(context, PhotosActivity.class);
						context.startActivity(picintent);
					}
				});
			}
		} else {
			holder.comment_head.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * When clear is true, the rows are replaced; otherwise they are appended. An item is skipped
	 * if an equal object or its id is already held. The list is notified even for null or empty
	 * input, so a clear alone still redraws. A null clear throws on unboxing.
	 */
	public void addInfoList(List<CommentModel> list, Boolean clear) {

		if (clear) {
			mList.clear();
			mListKey.clear();
		}

		if (list != null && !list.isEmpty()) {
			for (CommentModel comment : list) {
				if (!mList.contains(comment)
						&& !mListKey.contains(comment.getId())) {
					mList.add(comment);
					mListKey.add(comment.getId());
				}
			}
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches one row's child views so that recycled rows skip the lookups.
	 */
	static class ListHolder {
		TextView comment_name;
		TextView comment_date;
		TextView comment_task;
		TextView comment_detail;
		TextView comment_Score;
		TextView cmt_evaluate;
		ImageView comment_head;
	}

	private class RequestThread extends Thread {

		String id;

		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(dataInfo.getState());
		}
	}

	/**
	 * Ignores the message contents and forwards the dataInfo message to clickListener on the
	 * thread whose looper created the handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			clickListener.onMyClick(dataInfo.getMessage());

			if (dataInfo.getState() == 0) {

			}

		}
	};

}
