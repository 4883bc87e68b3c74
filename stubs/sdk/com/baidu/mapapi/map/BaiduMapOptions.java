// Stand-in for the Baidu map SDK's BaiduMapOptions (com.baidu.mapapi.map.BaiduMapOptions): the
// callers only pass a default instance to new MapView(Context, BaiduMapOptions).
package com.baidu.mapapi.map;

/**
 * 地图创建选项（替身）：没有可设置的项
 */
public class BaiduMapOptions {

	public BaiduMapOptions() {
	}
}
