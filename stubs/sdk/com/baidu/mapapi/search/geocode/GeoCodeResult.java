// Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode.GeoCodeResult):
// the place found for an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * 地理编码结果（替身）
 */
public class GeoCodeResult extends SearchResult {

	private final String address;
	private final LatLng location;

	GeoCodeResult(ERRORNO error, String address, LatLng location) {
		super(error);
		this.address = address;
		this.location = location;
	}

	/** 找到的地址，未找到时为 null */
	public String getAddress() {
		return address;
	}

	/** 找到的位置，未找到时为 null */
	public LatLng getLocation() {
		return location;
	}
}
