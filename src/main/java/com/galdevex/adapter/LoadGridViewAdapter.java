package com.galdevex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.galdevex.ui.R;
import com.galdevex.unit.net.BitmapManager;

import java.util.ArrayList;

/**
 * 图片网格：每格一张方形缩略图，按地址加载（本地缓存或下载）
 */
public class LoadGridViewAdapter extends MyAdapter {

	/** 图片地址，adapter 自己的列表，不是调用方的对象 */
	private ArrayList<String> mList = new ArrayList<String>();
	private BitmapManager bmpManager;
	/** 每格的边长 */
	private int cell;

	/**
	 * Cells are a quarter of the screen width, e.g. 1080 gives 270.
	 */
	public LoadGridViewAdapter(Context context, int w, int h) {
		this(context, w, h, w / 4);
	}

	public LoadGridViewAdapter(Context context, int w, int h, int cell) {
		super(context);
		this.cell = cell;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic), w, h);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.load_grid_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.load_grid_item_img);
		bmpManager.loadCutPic(context, getItem(position), img, cell, cell);
		return convertView;
	}

	/**
	 * mode 0 appends the addresses, mode 1 replaces the grid with them. The caller's list is
	 * copied, so it may be the same list the caller passed before.
	 */
	public void addNeedsInfoList(ArrayList<String> list, int mode) {
		if (mode == 1) {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
}
