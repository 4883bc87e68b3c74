// Stand-in for the Baidu map SDK's LatLngBounds (com.baidu.mapapi.model.LatLngBounds): the visible
// area of the map, as MapStatus.bound.
package com.baidu.mapapi.model;

/**
 * 地理范围（替身）：西南角与东北角
 */
public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * MapActivity takes the centre of the visible area as the point to look up.
	 */
	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}
}
