/*
 * Callback for a province, city and area choice given by names and ids, or for cancellation.
 */
package com.galdevex.imp;

public interface MyCityClickListener {
	void OnCityClick(String provinceName, String cityName, String areaName, int provinceId, int cityId, int areaId);
	void OnCityCancel();
}
