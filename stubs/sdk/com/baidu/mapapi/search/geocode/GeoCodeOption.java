// Stand-in for the Baidu map SDK's GeoCodeOption (com.baidu.mapapi.search.geocode.GeoCodeOption):
// what to look up in GeoCoder.geocode.
package com.baidu.mapapi.search.geocode;

/**
 * 地理编码参数（替身）
 */
public class GeoCodeOption {

	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
