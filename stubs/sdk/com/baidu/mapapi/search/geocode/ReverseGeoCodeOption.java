// Stand-in for the Baidu map SDK's ReverseGeoCodeOption
// (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption): the point GeoCoder.reverseGeoCode looks up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * 反地理编码参数（替身）
 */
public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
