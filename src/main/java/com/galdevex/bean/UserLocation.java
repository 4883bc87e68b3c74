/*
 * Serializable holder for a user's current and work positions plus service profile details,
 * including range, category, tags, city span, summary and a boss flag. It is reached only through
 * plain getters and setters, with no validation and no derived values. Its fields parallel the
 * userLocation table that DbHelper creates, though several column names differ there and the table
 * keeps coordinates and flags as text.
 */
package com.galdevex.bean;

import java.io.Serializable;

public class UserLocation implements Serializable{
	
	/**
	 * Kept fixed so that streams written with this value still deserialize; changing it makes
	 * reading them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String thisAddress;		//当前地址
	/**
	 * Coordinates use the Double wrapper, so an unset position reads back as null rather than 0.0,
	 * and callers must check for null before unboxing.
	 */
	private Double thisLat;			//当前纬度
	private Double thisLng;			//当前经度
	/**
	 * Primitive int and boolean fields default to 0 and false when never set, so an unset value
	 * cannot be told apart from an explicit 0 or false.
	 */
	private int state;				//信息更新状态
	private String workAddress;		//工作地址
	private Double workLat;			//工作纬度
	private Double workLng;			//工作经度
	private String gravaterUrl;		//头像
	private String workRange;		//工作范围
	private boolean ishaved;		//是否拥有福利
	private String serviceType;		//服务类别
	private String tag;				//标签
	private int workType;			//工作类别
	private String summery;			//简介
	private int startCityId;		//接活范围开始城市id
	private int endCityId;			//接活范围结束城市id
	private String smallCate;		//擅长接活小类
	private int areaType;			//接活范围
	private String area;			//范围城市
	private boolean isBoss;
	
	/**
	 * 是否为帮主
	 */
	public boolean isBoss() {
		return isBoss;
	}

	public void setBoss(boolean isBoss) {
		this.isBoss = isBoss;
	}

	public String getThisAddress() {
		return thisAddress;
	}

	public void setThisAddress(String thisAddress) {
		this.thisAddress = thisAddress;
	}

	public Double getThisLat() {
		return thisLat;
	}

	public void setThisLat(Double thisLat) {
		this.thisLat = thisLat;
	}

	public Double getThisLng() {
		return thisLng;
	}

	public void setThisLng(Double thisLng) {
		this.thisLng = thisLng;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public Double getWorkLat() {
		return workLat;
	}

	public void setWorkLat(Double workLat) {
		this.workLat = workLat;
	}

	public Double getWorkLng() {
		return workLng;
	}

	public void setWorkLng(Double workLng) {
		this.workLng = workLng;
	}

	public String getGravaterUrl() {
		return gravaterUrl;
	}

	public void setGravaterUrl(String gravaterUrl) {
		this.gravaterUrl = gravaterUrl;
	}

	public String getWorkRange() {
		return workRange;
	}

	public void setWorkRange(String workRange) {
		this.workRange = workRange;
	}

	public boolean isIshaved() {
		return ishaved;
	}

	public void setIshaved(boolean ishaved) {
		this.ishaved = ishaved;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getWorkType() {
		return workType;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	public String getSummery() {
		return summery;
	}

	public void setSummery(String summery) {
		this.summery = summery;
	}

	public int getStartCityId() {
		return startCityId;
	}

	public void setStartCityId(int startCityId) {
		this.startCityId = startCityId;
	}

	public int getEndCityId() {
		return endCityId;
	}

	public void setEndCityId(int endCityId) {
		this.endCityId = endCityId;
	}

	public String getSmallCate() {
		return smallCate;
	}

	public void setSmallCate(String smallCate) {
		this.smallCate = smallCate;
	}

	public int getAreaType() {
		return areaType;
	}

	public void setAreaType(int areaType) {
		this.areaType = areaType;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
