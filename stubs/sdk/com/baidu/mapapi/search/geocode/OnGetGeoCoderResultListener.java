// Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener
// (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener): where GeoCoder delivers results.
package com.baidu.mapapi.search.geocode;

/**
 * 地理编码结果监听（替身）
 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
