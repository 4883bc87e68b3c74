package com.galdevex.bean;

/**
 * Row of the search result list (SearchActivity, NeedsAdapter). Filled by
 * JsonData.convertJsonToModel, which sets each field from the JSON key of the same name.
 */
public class NeedsInfo {
	private int id;
	private String title;	//标题
	private String address;	//地址
	private String addDate;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getAddDate() {
		return addDate;
	}
}
