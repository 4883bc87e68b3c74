/*
 * Builds the rows of the user's comment list: product name, date, a five-star rating, the comment
 * text or a default chosen from the score, and a thumbnail. ImagesHandler merges the product logo,
 * product images and attachment images into one comma list. Its first entry becomes the thumbnail,
 * and a tap on the image box opens PhotosActivity with every URL. addInfoList appends or refreshes
 * with the same id-based duplicate check as the quote list. RequestThread posts dataInfo's state
 * to the handler, which passes dataInfo's message to clickListener on the handler's looper.
 */
package com.galdevex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 描述:我的评论列表
 */
public final class CommentAdapter extends MyAdapter{

	/**
	 * Comments in display order, read by getCount and getItem.
	 */
	private ArrayList<CommentModel> mList = new ArrayList<CommentModel>();
	/**
	 * Ids matching mList one for one, used to skip comments already shown.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private DataInfo dataInfo = new DataInfo();

	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	private BitmapManager bmpManager;
	private int size;
	private int type;
	private float pxdp;
	/**
	 * Runs on the looper of the thread that built the adapter and sends dataInfo's message to
	 * clickListener. The state switch takes no action.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			clickListener.onMyClick(dataInfo.getMessage());
			switch (dataInfo.getState()) {
			case 0:
				break;
			default:
			}
		}
	};

	public CommentAdapter(Activity context,float pxdp,
			OnMyClickListener clickListener,OnMyItemClickListeners itemListener) {
		super(context);
		// pxdp is used as the side length in pixels of the square product thumbnail.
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
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentModel item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
			final ListHolder holder = new ListHolder();
			holder.cmt_imgbox  = (RelativeLayout) convertView.findViewById(R.id.cmt_imgbox);
			holder.cmt_title   = (TextView) convertView.findViewById(R.id.cmt_title);
			holder.cmt_dateil  = (TextView) convertView.findViewById(R.id.cmt_dateil);
			holder.cmt_evaluate = (TextView) convertView.findViewById(R.id.cmt_evaluate);
			holder.cmt_adddate  = (TextView) convertView.findViewById(R.id.cmt_adddate);
			holder.product_img  = (ImageView) convertView.findViewById(R.id.product_img);
			convertView.setTag(holder);
		}
		final ListHolder holder = (ListHolder) convertView.getTag();
		holder.cmt_title.setText(item.getProductSubNames());
		holder.cmt_adddate.setText(DateUnit.FormatToDate(item.getAddDate()));
		String cmtStr = "";
		// The stars are built as num filled ★ followed by hollow ☆ up to five. num 3 gives
		// "★★★☆☆", a score above 5 gives five filled and 0 or below gives five hollow.
		int num = item.getEvaluate();
		for(int i=0;i<5;i++){
			if(i<num){
				cmtStr += "★";
			}else{
				cmtStr += "☆";
			}
		}
		holder.cmt_evaluate.setText(cmtStr);
		cmtStr = item.getCommentText();
		// Without text, a score of 1 reads "差评!" (bad), 2 or 3 reads "中评!" (neutral), and any
		// other value, including 0, 4 and 5, reads "好评!" (good).
		if(StringUnit.isNullOrEmpty(cmtStr)){
			switch(num){
			case 1:
				cmtStr = "差评!";
				break;
			case 2:
			case 3:
				cmtStr = "中评!";
				break;
			default:
				cmtStr = "好评!";
				break;
			}
		}
		holder.cmt_dateil.setText(cmtStr);
		String newImages = ImagesHandler.GetOrderShowImages(item.getProductLogo(), item.getProductImages(), item.getAttImages());
		if(!StringUnit.isNullOrEmpty(newImages)){
			// Only the first comma-separated entry is used as the thumbnail, loaded in its
			// thumbnail URL form and cropped to pxdp × pxdp.
			String _logo = newImages.split(",")[0];
			int wh = (int)pxdp;
			bmpManager.loadCutPic(context, StringUnit.imageThumbnaiGet(_logo), holder.product_img,wh,wh);
			final String newImages1 = newImages;
			if(!StringUnit.isEmpty(newImages)){
				holder.cmt_imgbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent picintent = new Intent();
						// The viewer gets every image URL and opens at the first one.
						picintent.putExtra("urlArray", newImages1.split(","));
						picintent.putExtra("index", 0);
						picintent.setClass(context,PhotosActivity.class);
						context.startActivity(picintent);
					}
				});
			}
		}else{
			// With no images, the placeholder is set and the click listener is cleared so that a
			// recycled row does not open another comment's photos.
			holder.product_img.setImageResource(R.drawable.nopic);
			holder.cmt_imgbox.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * clear true empties both lists first. A null or empty list still notifies so that a refresh
	 * with nothing new clears the view. A comment is added only if neither an equal object nor its
	 * id is already present.
	 */
	public void addInfoList(List<CommentModel> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}

		if (list == null || list.isEmpty()) {
			this.notifyDataSetChanged();
			return;
		}

		for (CommentModel comment : list) {
			if (!mList.contains(comment) && !mListKey.contains(comment.getId())) {
				mList.add(comment);
				mListKey.add(comment.getId());
			}
		}
		this.notifyDataSetChanged();
	}



	static class ListHolder {
		TextView cmt_title;
		TextView cmt_dateil;
		TextView cmt_evaluate;
		TextView cmt_adddate;
		ImageView product_img;
		RelativeLayout cmt_imgbox;

	}

	/**
	 * Sends an empty message whose what is dataInfo's state, so the handler above runs on its own
	 * looper and not on this thread.
	 */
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

}
