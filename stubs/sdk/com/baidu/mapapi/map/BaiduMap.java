// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map.BaiduMap): the map held by a
// MapView. It draws nothing; it keeps its status, markers and info window, and tells the status
// listener about every move the way the real map does after an animation, on the main looper.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 地图控制器（替身）
 */
public class BaiduMap {

	/**
	 * 地图点击事件
	 */
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	/**
	 * 地图状态改变事件
	 */
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The map starts over the app's default location (Chengdu) at city zoom. */
	private MapStatus mapStatus = new MapStatus(new LatLng(30.67, 104.06), 12.0f);
	private final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private OnMapClickListener onMapClickListener;
	private OnMapStatusChangeListener onMapStatusChangeListener;

	BaiduMap() {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/**
	 * Moves at once; the listener hears of it on the main looper.
	 */
	public void setMapStatus(final MapStatusUpdate update) {
		final MapStatus start = mapStatus;
		mapStatus = update.applyTo(mapStatus);
		final MapStatus end = mapStatus;
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyStatusChange(start, end);
			}
		});
	}

	/**
	 * Moves when the animation runs, on the main looper; until then getMapStatus() is unchanged.
	 */
	public void animateMapStatus(final MapStatusUpdate update) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MapStatus start = mapStatus;
				mapStatus = update.applyTo(mapStatus);
				notifyStatusChange(start, mapStatus);
			}
		});
	}

	private void notifyStatusChange(MapStatus start, MapStatus end) {
		OnMapStatusChangeListener listener = onMapStatusChangeListener;
		if (listener != null) {
			listener.onMapStatusChangeStart(start);
			listener.onMapStatusChange(end);
			listener.onMapStatusChangeFinish(end);
		}
	}

	/** 显示定位图层 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** 添加标注 */
	public void addOverlay(MarkerOptions options) {
		overlays.add(options);
	}

	/** 清除所有标注 */
	public void clear() {
		overlays.clear();
	}

	/** 当前的标注 */
	public List<MarkerOptions> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** 正在显示的信息窗口，没有时为 null */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/**
	 * A tap from MapView, as fractions of its width and height, clicks the point at that place in
	 * the visible area.
	 */
	void click(float xFraction, float yFraction) {
		OnMapClickListener listener = onMapClickListener;
		if (listener != null) {
			double west = mapStatus.bound.southwest.longitude;
			double east = mapStatus.bound.northeast.longitude;
			double south = mapStatus.bound.southwest.latitude;
			double north = mapStatus.bound.northeast.latitude;
			listener.onMapClick(new LatLng(north - yFraction * (north - south),
					west + xFraction * (east - west)));
		}
	}

	/**
	 * Called by MapView.onDestroy: moves not yet run are dropped and no listener is called again.
	 */
	void destroy() {
		handler.removeCallbacksAndMessages(null);
		onMapClickListener = null;
		onMapStatusChangeListener = null;
	}
}
