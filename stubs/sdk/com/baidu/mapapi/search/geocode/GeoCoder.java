// Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode.GeoCoder): the
// geocoding server is not rebuilt. Addresses and points are looked up in the short table of places
// below (names spelt as src/main/resources/city.xml spells them) and the result is delivered to the
// listener later on the main looper, as an answer from the server would be.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * 地理编码检索（替身）
 */
public class GeoCoder {

	/**
	 * 一个已知地点：省、市、区、街道、纬度、经度
	 */
	private static class Place {
		final String province, city, district, street;
		final double lat, lng;

		Place(String province, String city, String district, String street, double lat, double lng) {
			this.province = province;
			this.city = city;
			this.district = district;
			this.street = street;
			this.lat = lat;
			this.lng = lng;
		}

		/** 地址全称；直辖市的省名与市名相同，只写一次 */
		String getAddress() {
			return province + (city.equals(province) ? "" : city) + district + street;
		}
	}

	private static final Place[] PLACES = {
		new Place("四川省", "成都市", "武侯区", "人民南路四段", 30.63, 104.07),
		new Place("四川省", "成都市", "锦江区", "春熙路", 30.657, 104.081),
		new Place("四川省", "成都市", "青羊区", "人民中路一段", 30.67, 104.06),
		new Place("北京市", "北京市", "东城区", "东长安街", 39.908, 116.397),
		new Place("广东省", "广州市", "天河区", "天河路", 23.132, 113.323),
		new Place("广东省", "深圳市", "福田区", "深南大道", 22.541, 114.058),
	};

	/** A point farther than this (in degrees) from every place is not found. */
	private static final double MAX_DISTANCE = 0.5;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed = false;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 地理编码：地址 -> 位置。The address is used, or the city when no address is set.
	 *
	 * @return false after destroy(), when nothing is looked up
	 */
	public boolean geocode(GeoCodeOption option) {
		if (destroyed) {
			return false;
		}
		Place place = findPlace(option.address != null ? option.address : option.city);
		final GeoCodeResult result;
		if (place == null) {
			result = new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
		} else {
			result = new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.getAddress(),
					new LatLng(place.lat, place.lng));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * 反地理编码：位置 -> 最近地点的地址；结果的位置就是查询的位置。
	 *
	 * @return false after destroy(), when nothing is looked up
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed) {
			return false;
		}
		Place place = nearestPlace(option.location);
		final ReverseGeoCodeResult result;
		if (place == null) {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null,
					option.location);
		} else {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.getAddress(),
					option.location);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * Results not yet delivered are dropped; later requests return false.
	 */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	/**
	 * The first place whose full address contains the text; otherwise the place with the most of
	 * its city, district and street names (with or without the 省/市/区/县 ending) in the text.
	 */
	private static Place findPlace(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		text = text.trim();
		for (Place place : PLACES) {
			if (place.getAddress().contains(text)) {
				return place;
			}
		}
		Place best = null;
		int bestCount = 0;
		for (Place place : PLACES) {
			int count = 0;
			for (String name : new String[] { place.city, place.district, place.street }) {
				if (text.contains(shortName(name))) {
					count++;
				}
			}
			if (count > bestCount) {
				best = place;
				bestCount = count;
			}
		}
		return best;
	}

	private static String shortName(String name) {
		if (name.length() > 2 && "省市区县".indexOf(name.charAt(name.length() - 1)) >= 0) {
			return name.substring(0, name.length() - 1);
		}
		return name;
	}

	private static Place nearestPlace(LatLng location) {
		if (location == null) {
			return null;
		}
		Place nearest = null;
		double nearestDistance = MAX_DISTANCE;
		for (Place place : PLACES) {
			double dLat = place.lat - location.latitude;
			double dLng = (place.lng - location.longitude) * Math.cos(Math.toRadians(location.latitude));
			double distance = Math.sqrt(dLat * dLat + dLng * dLng);
			if (distance <= nearestDistance) {
				nearest = place;
				nearestDistance = distance;
			}
		}
		return nearest;
	}
}
