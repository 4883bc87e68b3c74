/*
 * Serializable bean describing one order or case for display: identity and type, location, service
 * class, quote state, media, transport links, and names and distances for showing. Every member is
 * a private field with a getter and setter, and none validates a value or derives it from another.
 * Pairs such as classID and classIDName, orderClass and orderClassName, or hasTran and tranCount
 * stay consistent only through whatever code sets them.
 */
package com.galdevex.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable{
	/**
	 * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The int id and the String orderID below are independent, and neither is derived from the
	 * other.
	 */
	private int id;
	private String orderID;//机构关联编号
	private String title;//案件主题
	/**
	 * Nothing here rejects values outside the listed codes, so any int is stored.
	 */
	private int orderType;//服务类型；1：提货；2：物品送回；3：物品转运4：仓库联合
	private String addDate;
	private String productNames;//主要服务类别分类名称
	private String productSubNames;//子目录名称
	/**
	 * status and state are two separate ints, and setting one never changes the other.
	 */
	private int status;
	private int state;
	/**
	 * The city code is a String while hubID and classID are ints.
	 */
	private String cityID;//城市编码
	private String cityname;
	/**
	 * cAddress, street and address are three separate text fields, and none is composed from the
	 * others.
	 */
	private String cAddress;//仓库地址
	private String clientFloor;//楼层
	private String clientInfo;
	private String street;
	private String productImages;
	private String productLogo;
	private String address;
	private int classID;//服务类别
	/**
	 * isQuote and isQuoteOver are int flags rather than booleans, so their getters are getIsQuote
	 * and getIsQuoteOver and bean tools expose the properties isQuote and isQuoteOver.
	 */
	private int isQuote;//是否已报价
	private int isQuoteOver;//是否报价结束
	/**
	 * Both distance fields are Strings, so sorting or comparing by distance needs parsing first.
	 */
	private String distanceStr;//距离或时间
	private String distanceM;//原始性
	/**
	 * The field name starts with a capital, but getQuoteNum and setQuoteNum make bean tools expose
	 * it as quoteNum.
	 */
	private int QuoteNum;//报价数量
	/**
	 * attImages, showImgs and productImages are each a single String; several images would share
	 * one encoded value, and nothing here splits it.
	 */
	private String attImages;//图片
	private String searchValue;//搜索关键字
	/**
	 * With one lower-case letter before a capital, getcName and setcName follow the JavaBeans
	 * rule, so introspection names the property cName; cAddress works the same way.
	 */
	private String cName;//客户名称
	private String orderDetail;//处理详细对接
	private String companyName;//机构名称
	private int orderClass;//案件类别
	private String orderClassName;//案件类别名称
	private String classIDName;//服务类别名称
	/**
	 * bizPrice is a float, so a value such as 0.1 is stored as the nearest binary float, not
	 * exactly.
	 */
	private float bizPrice;//商务报价
	private String companyTel;//机构电号码
	/**
	 * hasTran, hasVideo and hasMedia are int flags; nothing ties hasTran to tranCount or
	 * tranOrderID, or hasVideo and hasMedia to their source strings.
	 */
	private int hasTran;//是否有运输单
	private int tranCount;//运输单数量
	private String tranOrderID;//运输单编码
	private String showImgs;//案件图片
	private int hubID;//物流编码
	private int hasVideo;//是否有视频
	private int hasMedia;//是否有多媒体文件
	/**
	 * videoSrc and mediaSrc are plain Strings stored as given, with no check for empty or null
	 * values.
	 */
	private String videoSrc;//视频
	private String mediaSrc;//多媒体
	public String getMediaSrc() {
		return mediaSrc;
	}
	public void setMediaSrc(String mediaSrc) {
		this.mediaSrc = mediaSrc;
	}
	public String getVideoSrc() {
		return videoSrc;
	}
	public void setVideoSrc(String videoSrc) {
		this.videoSrc = videoSrc;
	}
	public int getHasMedia() {
		return hasMedia;
	}
	public void setHasMedia(int hasMedia) {
		this.hasMedia = hasMedia;
	}
	public int getHasVideo() {
		return hasVideo;
	}
	public void setHasVideo(int hasVideo) {
		this.hasVideo = hasVideo;
	}
	public int getHubID() {
		return hubID;
	}
	public void setHubID(int hubID) {
		this.hubID = hubID;
	}
	public int getTranCount() {
		return tranCount;
	}
	public void setTranCount(int tranCount) {
		this.tranCount = tranCount;
	}
	public String getTranOrderID() {
		return tranOrderID;
	}
	public void setTranOrderID(String tranOrderID) {
		this.tranOrderID = tranOrderID;
	}
	public String getShowImgs() {
		return showImgs;
	}
	public void setShowImgs(String showImgs) {
		this.showImgs = showImgs;
	}
	public int getHasTran() {
		return hasTran;
	}
	public void setHasTran(int hasTran) {
		this.hasTran = hasTran;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCompanyTel() {
		return companyTel;
	}
	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}
	public float getBizPrice() {
		return bizPrice;
	}
	public void setBizPrice(float bizPrice) {
		this.bizPrice = bizPrice;
	}
	public String getOrderDetail() {
		return orderDetail;
	}
	public void setOrderDetail(String orderDetail) {
		this.orderDetail = orderDetail;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getClassIDName() {
		return classIDName;
	}
	public void setClassIDName(String classIDName) {
		this.classIDName = classIDName;
	}
	public String getOrderClassName() {
		return orderClassName;
	}
	public void setOrderClassName(String orderClassName) {
		this.orderClassName = orderClassName;
	}
	public int getOrderClass() {
		return orderClass;
	}
	public void setOrderClass(int orderClass) {
		this.orderClass = orderClass;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSearchValue() {
		return searchValue;
	}
	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}
	public String getAttImages() {
		return attImages;
	}
	public void setAttImages(String attImages) {
		this.attImages = attImages;
	}
	public int getQuoteNum() {
		return QuoteNum;
	}
	/**
	 * The parameter differs from the field only in case, so the bare assignment writes the field.
	 */
	public void setQuoteNum(int quoteNum) {
		QuoteNum = quoteNum;
	}
	public int getClassID() {
		return classID;
	}
	public void setClassID(int classID) {
		this.classID = classID;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getProductLogo() {
		return productLogo;
	}
	public void setProductLogo(String productLogo) {
		this.productLogo = productLogo;
	}
	public String getProductImages() {
		return productImages;
	}
	public void setProductImages(String productImages) {
		this.productImages = productImages;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public int getIsQuote() {
		return isQuote;
	}
	public void setIsQuote(int isQuote) {
		this.isQuote = isQuote;
	}
	public int getIsQuoteOver() {
		return isQuoteOver;
	}
	public void setIsQuoteOver(int isQuoteOver) {
		this.isQuoteOver = isQuoteOver;
	}
	public String getDistanceM() {
		return distanceM;
	}
	public void setDistanceM(String distanceM) {
		this.distanceM = distanceM;
	}
	public String getDistanceStr() {
		return distanceStr;
	}
	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}
	public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	public String getClientFloor() {
		return clientFloor;
	}
	public void setClientFloor(String clientFloor) {
		this.clientFloor = clientFloor;
	}
	public String getClientInfo() {
		return clientInfo;
	}
	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public String getProductNames() {
		return productNames;
	}
	public void setProductNames(String productNames) {
		this.productNames = productNames;
	}
	public String getProductSubNames() {
		return productSubNames;
	}
	public void setProductSubNames(String productSubNames) {
		this.productSubNames = productSubNames;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	public String getcAddress() {
		return cAddress;
	}
	public void setcAddress(String cAddress) {
		this.cAddress = cAddress;
	}
	
	
	

	
}
