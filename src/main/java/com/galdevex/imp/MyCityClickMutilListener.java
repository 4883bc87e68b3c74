/*
 * Callback receiving a province and a city chosen by numeric id only.
 */
package com.galdevex.imp;

public interface MyCityClickMutilListener {
	void OnCityClick( int provinceId, int cityId);
}
