/*
 * Plain mutable bean for one invitation record: ids, a date, the sender and title, two
 * confirmation flags, images, an order status, a check number, a form file and three progress
 * flags. Unlike AccountMsg or OrderInfo it does not implement Serializable, so Java serialization
 * rejects it as it stands.
 */
package com.galdevex.bean;

public class InviteInfo {
	private int id;
	private int needId;
	private String addDate;
	private String launchUser;//机构名称
	private String title;//案件主题
	/**
	 * launchConf and requestConf default to false and change only through their setters; no method
	 * links them to orderStatus.
	 */
	private boolean launchConf;
	private boolean requestConf;
	private String caseLogo;
	private String smallImgUrl;
	/**
	 * orderStatus starts at 0 and any int is accepted, since nothing here checks its range.
	 */
	private int orderStatus;
	private String checkNum;
	private String formFile;
	private String caseImages;
	/**
	 * The three progress flags start false explicitly; their accessors drop the is prefix, so bean
	 * tools see the properties upOrder, upImgOver and generateCase.
	 */
	private boolean isUpOrder = false;
	private boolean isUpImgOver = false;
	private boolean isGenerateCase = false;
	public boolean isGenerateCase() {
		return isGenerateCase;
	}
	public void setGenerateCase(boolean isGenerateCase) {
		this.isGenerateCase = isGenerateCase;
	}
	public boolean isUpImgOver() {
		return isUpImgOver;
	}
	public void setUpImgOver(boolean isUpImgOver) {
		this.isUpImgOver = isUpImgOver;
	}
	public String getCaseImages() {
		return caseImages;
	}
	public void setCaseImages(String caseImages) {
		this.caseImages = caseImages;
	}
	public String getFormFile() {
		return formFile;
	}
	public void setFormFile(String formFile) {
		this.formFile = formFile;
	}
	public String getCheckNum() {
		return checkNum;
	}
	public void setCheckNum(String checkNum) {
		this.checkNum = checkNum;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public boolean isRequestConf() {
		return requestConf;
	}
	public void setRequestConf(boolean requestConf) {
		this.requestConf = requestConf;
	}
	public boolean isLaunchConf() {
		return launchConf;
	}
	public void setLaunchConf(boolean launchConf) {
		this.launchConf = launchConf;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getNeedId() {
		return needId;
	}
	public void setNeedId(int needId) {
		this.needId = needId;
	}
	public String getSmallImgUrl() {
		return smallImgUrl;
	}
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}
	public String getCaseLogo() {
		return caseLogo;
	}
	public void setCaseLogo(String caseLogo) {
		this.caseLogo = caseLogo;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	public String getLaunchUser() {
		return launchUser;
	}
	public void setLaunchUser(String launchUser) {
		this.launchUser = launchUser;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isUpOrder() {
		return isUpOrder;
	}
	public void setUpOrder(boolean isUpOrder) {
		this.isUpOrder = isUpOrder;
	}
	
	
}
