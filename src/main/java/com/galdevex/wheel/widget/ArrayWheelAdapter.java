package com.galdevex.wheel.widget;

import android.content.Context;

/**
 * 数组数据的滚轮适配器，每项显示 toString() 的文字
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	/**
	 * The context is not needed to show plain text items.
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * Returns "" for an index outside the array.
	 */
	public String getItemText(int index) {
		if (index >= 0 && index < getItemsCount() && items[index] != null) {
			return items[index].toString();
		}
		return "";
	}
}
