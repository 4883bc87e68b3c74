/*
 * Province holder with an id, a name and its list of cities; setCitys stores the given list
 * itself, so later changes to that list show through getCitys.
 */
package com.galdevex.bean;

import java.util.List;

/**
 * 省 from city.xml with its cities.
 */
public class Province {
	private int id;
	private String name;
	private List<City> citys;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
}
