/*
 * Carries one review as a serializable bean: an overall rating, four service scores, free text,
 * two user id and name pairs, a target id and class, and display data for the reviewed product.
 * The fields are independent, and no method checks a range or ties one field to another.
 */
package com.galdevex.bean;

import java.io.Serializable;

public class CommentModel  implements Serializable{
	/**
	 * Kept at 1 so compatible field changes still load earlier serialized instances; changing it
	 * makes those serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The record id is an int while the user ids and forID below are long, so copying an id
	 * between them needs care with the narrower type.
	 */
	private int id;
	private int evaluate;//总评级
	private String commentText;
	/**
	 * The four service scores are stored separately from evaluate, and nothing here derives the
	 * overall rating from them.
	 */
	private int servicePrice;
	private int serviceAttitude;
	private int serviceQuality;
	private int servicePunctuality;
	/**
	 * forUserID with forUserName form one pair and userID with userName another; no method keeps
	 * an id in step with its name.
	 */
	private long forUserID;
	private String forUserName;
	private long userID;
	private String userName;
	/**
	 * forID is a long and forClass an int; both are stored as given, with no check that they
	 * belong together.
	 */
	private long forID;
	private int forClass;
	/**
	 * The date is kept as a String, so its format is whatever the caller supplies and nothing here
	 * parses it.
	 */
	private String addDate;
	private String productNames;
	private String productSubNames;
	private String productLogo;
	/**
	 * productImages and attImages are single Strings, so several images would have to share one
	 * encoded value; this class never splits them.
	 */
	private String productImages;
	private String attImages;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getEvaluate() {
		return evaluate;
	}
	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}
	public String getCommentText() {
		return commentText;
	}
	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}
	public int getServicePrice() {
		return servicePrice;
	}
	public void setServicePrice(int servicePrice) {
		this.servicePrice = servicePrice;
	}
	public int getServiceAttitude() {
		return serviceAttitude;
	}
	public void setServiceAttitude(int serviceAttitude) {
		this.serviceAttitude = serviceAttitude;
	}
	public int getServiceQuality() {
		return serviceQuality;
	}
	public void setServiceQuality(int serviceQuality) {
		this.serviceQuality = serviceQuality;
	}
	public int getServicePunctuality() {
		return servicePunctuality;
	}
	public void setServicePunctuality(int servicePunctuality) {
		this.servicePunctuality = servicePunctuality;
	}
	public long getForUserID() {
		return forUserID;
	}
	public void setForUserID(long forUserID) {
		this.forUserID = forUserID;
	}
	public String getForUserName() {
		return forUserName;
	}
	public void setForUserName(String forUserName) {
		this.forUserName = forUserName;
	}
	public long getUserID() {
		return userID;
	}
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getForID() {
		return forID;
	}
	public void setForID(long forID) {
		this.forID = forID;
	}
	public int getForClass() {
		return forClass;
	}
	public void setForClass(int forClass) {
		this.forClass = forClass;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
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
	public String getAttImages() {
		return attImages;
	}
	public void setAttImages(String attImages) {
		this.attImages = attImages;
	}
	
	

}
