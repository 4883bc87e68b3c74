// Stand-in for the Baidu map SDK's InfoWindow (com.baidu.mapapi.map.InfoWindow): the bubble shown
// above a point by BaiduMap.showInfoWindow.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 信息窗口（替身）
 */
public class InfoWindow {

	/**
	 * 信息窗口点击事件
	 */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmapDescriptor;
	private final LatLng position;
	private final int yOffset;
	private final OnInfoWindowClickListener listener;

	/**
	 * @param bitmapDescriptor 窗口图片
	 * @param position 所在位置
	 * @param yOffset 向上偏移的像素
	 * @param listener 点击事件，可为 null
	 */
	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	public LatLng getPosition() {
		return position;
	}
}
