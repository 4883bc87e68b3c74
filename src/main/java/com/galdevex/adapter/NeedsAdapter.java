package com.galdevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevex.bean.NeedsInfo;
import com.galdevex.ui.R;
import com.galdevex.unit.DateUnit;

import java.util.ArrayList;

/**
 * 搜索结果行：标题、地址、日期
 */
public final class NeedsAdapter extends MyAdapter {

	/** adapter 自己的列表，不是调用方的对象 */
	private ArrayList<NeedsInfo> mList = new ArrayList<NeedsInfo>();

	@SuppressWarnings("unused")
	private int type;

	@SuppressWarnings("unused")
	private int h;

	/**
	 * type and the screen height h are kept as given; text rows do not need them.
	 */
	public NeedsAdapter(Context context, int type, int h) {
		super(context);
		this.type = type;
		this.h = h;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NeedsInfo getItem(int position) {
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NeedsInfo item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.needs_item, null);
			ListHolder holder = new ListHolder();
			holder.title = (TextView) convertView.findViewById(R.id.needs_item_title);
			holder.address = (TextView) convertView.findViewById(R.id.needs_item_address);
			holder.date = (TextView) convertView.findViewById(R.id.needs_item_date);
			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		holder.title.setText(item.getTitle());
		holder.address.setText(item.getAddress());
		holder.date.setText(DateUnit.toString(item.getAddDate()));
		return convertView;
	}

	/**
	 * mode 1 replaces the rows with the list, mode 0 appends it. The list is copied, because the
	 * caller clears and refills its own list.
	 */
	public void addInfoList(ArrayList<NeedsInfo> list, int mode) {
		if (mode == 1) {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	static class ListHolder {
		TextView title;
		TextView address;
		TextView date;
	}
}
