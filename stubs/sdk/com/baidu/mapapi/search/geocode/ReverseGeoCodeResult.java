// Stand-in for the Baidu map SDK's ReverseGeoCodeResult
// (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult): the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * 反地理编码结果（替身）
 */
public class ReverseGeoCodeResult extends SearchResult {

	private final String address;
	private final LatLng location;

	ReverseGeoCodeResult(ERRORNO error, String address, LatLng location) {
		super(error);
		this.address = address;
		this.location = location;
	}

	/** 地址全称，未找到时为 null */
	public String getAddress() {
		return address;
	}

	/** 查询的位置 */
	public LatLng getLocation() {
		return location;
	}
}
