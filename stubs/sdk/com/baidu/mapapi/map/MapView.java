// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map.MapView): a plain View (from a
// layout or from code) holding a BaiduMap. It renders no map tiles; a tap is passed to the map as a
// click on the point under the finger.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 地图视图（替身）
 */
public class MapView extends View {

	private final BaiduMap baiduMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
	}

	public BaiduMap getMap() {
		return baiduMap;
	}

	/**
	 * A tap on the view is a click on the point under the finger (BaiduMap.OnMapClickListener).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			baiduMap.click(event.getX() / getWidth(), event.getY() / getHeight());
		}
		return true;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		baiduMap.destroy();
	}
}
