// Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map.MapStatus): where the map looks
// (centre and zoom level) and the area that is visible.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * 地图状态（替身）：中心点、缩放级别、可见范围
 */
public class MapStatus {

	/** 地图中心点 */
	public final LatLng target;
	/** 缩放级别 */
	public final float zoom;
	/** 可见范围，中心即 target */
	public final LatLngBounds bound;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		// The visible area of a view about 1024 pixels across, with 256-pixel tiles covering the
		// 360 degrees of longitude at zoom 0. Only its centre is read by the app.
		double halfSpan = 720.0 / Math.pow(2, zoom);
		this.bound = new LatLngBounds(
				new LatLng(target.latitude - halfSpan, target.longitude - halfSpan),
				new LatLng(target.latitude + halfSpan, target.longitude + halfSpan));
	}
}
