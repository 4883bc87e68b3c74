/*
 * Base for the list adapters: builds one LayoutInflater from the given context at construction, so
 * subclasses inflate rows through mInflater.
 */
package com.galdevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 适配器基类：保存 context 和 mInflater，子类自己保存数据列表
 */
public abstract class MyAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater mInflater;

	public MyAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 清空显示：告诉列表原来的行已不可用。调用方随后清空自己交给适配器的数据列表，
	 * 之后再次添加数据时适配器会重新通知列表。
	 */
	public void clear() {
		notifyDataSetInvalidated();
	}
}
