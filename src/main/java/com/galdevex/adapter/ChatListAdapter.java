/*
 * Draws a chat as bubbles. Messages with fromWhere 0 go on the right and all others on the left,
 * and format 1 is an image while other formats are text. Right-side images are decoded from a
 * local file path held in the content, and a tap opens ImageLocalDialog with that path. Left-side
 * images load by URL through bmpManager and open a zoom dialog when tapped. The caller supplies
 * the whole list at once with addChatMessageList.
 */
package com.galdevex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevex.bean.ChatMessage;
import com.galdevex.ui.R;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;
import com.galdevex.widget.ImageLocalDialog;

import java.util.ArrayList;

public class ChatListAdapter extends MyAdapter {

	/**
	 * Inflater built from the activity in the constructor and used for every row.
	 */
	private LayoutInflater mInflater;
	private BitmapManager bmpManager;
	/**
	 * Width used to size image bubbles at w/4 on each side, so w 1080 gives 270×270.
	 */
	private int w;
	private ArrayList<ChatMessage> mList = new ArrayList<ChatMessage>();

	public ChatListAdapter(Activity context,int w) {
		super(context);
		mList.clear();
		this.w = w;
		bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(context.getResources(),R.drawable.nopic));
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage item = getItem(position);
		if (convertView == null) {
			ChatHolder holder = new ChatHolder();
			convertView = mInflater.inflate(R.layout.chat_item, null);
			holder.left = (TextView) convertView.findViewById(R.id.chat_left_word);
			holder.leftImg = (ImageView) convertView.findViewById(R.id.chat_left_img);

			holder.right = (TextView) convertView.findViewById(R.id.chat_right_word);
			holder.rightImg = (ImageView) convertView.findViewById(R.id.chat_right_img);

			holder.leftLayout  = (LinearLayout) convertView.findViewById(R.id.chat_left);
			holder.rigthLayout = (LinearLayout) convertView.findViewById(R.id.chat_right);
			convertView.setTag(holder);
		}
		final ChatHolder holder = (ChatHolder) convertView.getTag();

		// Each bind sets the visibility of both sides, because a recycled row may have shown the
		// other side before.
		if (item.getFromWhere() == 0) {
			holder.leftLayout.setVisibility(View.GONE);
			holder.rigthLayout.setVisibility(View.VISIBLE);
			if (item.getFormat() == 0) {// 文字
				holder.right.setText(item.getContent());
				holder.right.setVisibility(View.VISIBLE);
				holder.rightImg.setVisibility(View.GONE);
			} else if (item.getFormat() == 1) {// 图片
				holder.right.setVisibility(View.GONE);
				holder.rightImg.setVisibility(View.VISIBLE);
				// New square LayoutParams are set on every bind with a center crop, so images of
				// any shape fill the same w/4 box.
				holder.rightImg.setLayoutParams(new LinearLayout.LayoutParams(w/4, w/4));
				holder.rightImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Empty content shows the imgclick placeholder. Otherwise the content is decoded
				// as a local file path on the calling thread each time the row binds.
				if (StringUnit.isEmpty(item.getContent())) {
					holder.rightImg.setImageResource(R.drawable.imgclick);
				} else {
					Bitmap bmp = BitmapFactory.decodeFile(item.getContent());
					holder.rightImg.setImageBitmap(bmp);
				}
				
				// The raw content path goes to ImageLocalDialog as the filePath extra.
				holder.rightImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ImageLocalDialog.class);
						intent.putExtra("filePath", item.getContent());
						context.startActivity(intent);
					}
				});
				
			}
		} else {
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rigthLayout.setVisibility(View.GONE);
			if (item.getFormat() == 1) {// 图片
				holder.left.setVisibility(View.GONE);
				holder.leftImg.setVisibility(View.VISIBLE);
				holder.leftImg.setLayoutParams(new LinearLayout.LayoutParams(w/4, w/4));
				holder.leftImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String urlString = item.getContent();
				if(!urlString.contains("http://")){
					urlString = System.getProperty("galdevex.host", "http://www.images-host.example")+item.getContent();
				}
				// Emptiness is tested on the raw content and not on the prefixed URL, so empty
				// content shows the nopic placeholder instead of loading the bare host.
				if (StringUnit.isEmpty(item.getContent())) {
					holder.leftImg.setImageResource(R.drawable.nopic);
				} else {
					bmpManager.loadCorPic(context, urlString, holder.leftImg);
				}
				
				// A final copy, so the anonymous listener can capture the URL it will zoom.
				final String imgstr =urlString;
				holder.leftImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonUnit.showImageZoomDialog(context, imgstr);
						
					}
				});
				
			} else {
				// Any format other than 1 on the left side is shown as plain text.
				holder.leftImg.setVisibility(View.GONE);
				holder.left.setVisibility(View.VISIBLE);
				holder.left.setText(item.getContent());
			}
		}
		return convertView;
	}

	/**
	 * The caller's list reference is kept and not copied, so the caller's later changes to it show
	 * after the next notify. A null or empty list is ignored and the previous messages stay.
	 */
	public void addChatMessageList(ArrayList<ChatMessage> list) {
		if (list == null || list.size() == 0) {
			return;
		} else {
			this.mList = list;
			notifyDataSetChanged();
		}
	}

	class ChatHolder {
		TextView left;
		TextView right;
		ImageView leftImg;
		ImageView rightImg;
		LinearLayout leftLayout,rigthLayout;
	}

}
