package com.galdevex.bean;

import java.util.List;

/**
 * 市 from city.xml with its counties. provID and provName are filled only by
 * PullCitys.getAllCounty(InputStream, String, String).
 */
public class City {
	private int id;
	private String name;
	private int provID;
	private String provName;
	private List<County> countys;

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

	public void setProvID(int provID) {
		this.provID = provID;
	}

	public void setProvName(String provName) {
		this.provName = provName;
	}

	public List<County> getCountys() {
		return countys;
	}

	public void setCountys(List<County> countys) {
		this.countys = countys;
	}
}
