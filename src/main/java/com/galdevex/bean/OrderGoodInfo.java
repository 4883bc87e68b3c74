/*
 * Holds one product's descriptive fields, with every attribute, including ids, flags, dates and
 * sizes, kept as a String. Values pass through exactly as set, so callers convert and validate
 * numbers, booleans and dates themselves. It does not implement Serializable.
 */
package com.galdevex.bean;

public class OrderGoodInfo {
	private String pricingMethod;
	/**
	 * classID is a String here while OrderInfo keeps its classID as an int, so moving a value
	 * between them needs a conversion.
	 */
	private String classID;
	private String classCName;
	private String addUser;
	/**
	 * isAudit and isDelete are Strings rather than booleans, so their accessors are getIsAudit and
	 * getIsDelete and bean tools name the properties isAudit and isDelete.
	 */
	private String isAudit;
	private String productMeterial;
	private String userType;
	private String info;
	private String isDelete;
	private String productNumber;
	private String productStructure;
	/**
	 * addDate is kept as text, and no parsing or formatting happens here.
	 */
	private String addDate;
	private String productBulk;
	/**
	 * The field starts with a capital letter, yet the getBusinessName and setBusinessName pair
	 * make bean tools expose it as businessName.
	 */
	private String BusinessName;
	/**
	 * imgUrl and smallImgUrl are independent; setting one does not fill in the other.
	 */
	private String imgUrl;
	private String smallImgUrl;
	private String productSize;
	private String brandNames;
	private String productModelNo;
	private String productName;
	public String getPricingMethod() {
		return pricingMethod;
	}
	public void setPricingMethod(String pricingMethod) {
		this.pricingMethod = pricingMethod;
	}
	public String getClassID() {
		return classID;
	}
	public void setClassID(String classID) {
		this.classID = classID;
	}
	public String getClassCName() {
		return classCName;
	}
	public void setClassCName(String classCName) {
		this.classCName = classCName;
	}
	public String getAddUser() {
		return addUser;
	}
	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}
	public String getIsAudit() {
		return isAudit;
	}
	public void setIsAudit(String isAudit) {
		this.isAudit = isAudit;
	}
	public String getProductMeterial() {
		return productMeterial;
	}
	public void setProductMeterial(String productMeterial) {
		this.productMeterial = productMeterial;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}
	public String getProductNumber() {
		return productNumber;
	}
	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}
	public String getProductStructure() {
		return productStructure;
	}
	public void setProductStructure(String productStructure) {
		this.productStructure = productStructure;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	public String getProductBulk() {
		return productBulk;
	}
	public void setProductBulk(String productBulk) {
		this.productBulk = productBulk;
	}
	public String getBusinessName() {
		return BusinessName;
	}
	public void setBusinessName(String businessName) {
		// The parameter differs from the field only in case, so the plain assignment targets the
		// field without needing this.
		BusinessName = businessName;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getSmallImgUrl() {
		return smallImgUrl;
	}
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}
	public String getProductSize() {
		return productSize;
	}
	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}
	public String getBrandNames() {
		return brandNames;
	}
	public void setBrandNames(String brandNames) {
		this.brandNames = brandNames;
	}
	public String getProductModelNo() {
		return productModelNo;
	}
	public void setProductModelNo(String productModelNo) {
		this.productModelNo = productModelNo;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}


}
