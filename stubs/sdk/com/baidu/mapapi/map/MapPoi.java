// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map.MapPoi): a labelled place on the
// map, passed to BaiduMap.OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图上的标注点（替身）
 */
public class MapPoi {

	private final LatLng position;

	public MapPoi(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
