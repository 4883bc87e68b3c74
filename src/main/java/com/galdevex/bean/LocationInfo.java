package com.galdevex.bean;

/**
 * Geocoder result in JsonData.getCity.
 */
public class LocationInfo {
	private String address;

	public void setAddress(String address) {
		this.address = address;
	}
}
