/*
 * Holds one user's account figures as a mutable, serializable bean: balances and points as float,
 * verification and status flags as int, and identity, credit and display details as String.
 * Accessors only store and return values, with no checks. Nothing here keeps userAmount and
 * useAmount, or userIntegral and useIntegral, consistent with each other, so callers update such
 * pairs themselves. Unset numbers read as 0 and unset Strings as null.
 */
package com.galdevex.bean;

import java.io.Serializable;

public class UserAmount implements Serializable {
	/**
	 * Fixed at 1L, so Java serialization accepts older streams of this class as long as field
	 * types stay compatible; a stream with another value fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private float userAmount;
	private float useAmount;
	private float userIntegral;
	private float useIntegral;
	private int userLevelID;
	private int hasEarnest;
	private float earnestMoney;

	/**
	 * The verification flags are int, not boolean, so any integer is accepted. Their capitalized
	 * field names do not affect the bean property names, which the accessors define as isTelValid,
	 * isEmailValid and isRName.
	 */
	private int IsTelValid;

	private int IsEmailValid;

	private int IsRName;

	private String addtime;

	private String cardID;

	private String cardImages;

	private String UserCreditID;

	private String showCityID;

	private String showDate;

	private String creditNum;

	private float reputably;
	private int isRecommend;

	public float getUserAmount() {
		return userAmount;
	}

	public void setUserAmount(float userAmount) {
		this.userAmount = userAmount;
	}

	public float getUseAmount() {
		return useAmount;
	}

	public void setUseAmount(float useAmount) {
		this.useAmount = useAmount;
	}

	public float getUserIntegral() {
		return userIntegral;
	}

	public void setUserIntegral(float userIntegral) {
		this.userIntegral = userIntegral;
	}

	public float getUseIntegral() {
		return useIntegral;
	}

	public void setUseIntegral(float useIntegral) {
		this.useIntegral = useIntegral;
	}

	public int getUserLevelID() {
		return userLevelID;
	}

	public void setUserLevelID(int userLevelID) {
		this.userLevelID = userLevelID;
	}

	public int getHasEarnest() {
		return hasEarnest;
	}

	public void setHasEarnest(int hasEarnest) {
		this.hasEarnest = hasEarnest;
	}

	public float getEarnestMoney() {
		return earnestMoney;
	}

	public void setEarnestMoney(float earnestMoney) {
		this.earnestMoney = earnestMoney;
	}

	public int getIsTelValid() {
		return IsTelValid;
	}

	/**
	 * Assigns without this. because the parameter and the field differ only in the case of their
	 * first letter.
	 */
	public void setIsTelValid(int isTelValid) {
		IsTelValid = isTelValid;
	}

	public int getIsEmailValid() {
		return IsEmailValid;
	}

	public void setIsEmailValid(int isEmailValid) {
		IsEmailValid = isEmailValid;
	}

	public int getIsRName() {
		return IsRName;
	}

	public void setIsRName(int isRName) {
		IsRName = isRName;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getCardImages() {
		return cardImages;
	}

	public void setCardImages(String cardImages) {
		this.cardImages = cardImages;
	}

	public String getUserCreditID() {
		return UserCreditID;
	}

	public void setUserCreditID(String userCreditID) {
		UserCreditID = userCreditID;
	}

	public String getShowCityID() {
		return showCityID;
	}

	public void setShowCityID(String showCityID) {
		this.showCityID = showCityID;
	}

	public String getShowDate() {
		return showDate;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}

	public String getCreditNum() {
		return creditNum;
	}

	public void setCreditNum(String creditNum) {
		this.creditNum = creditNum;
	}

	public float getReputably() {
		return reputably;
	}

	public void setReputably(float reputably) {
		this.reputably = reputably;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getMemberServiceStart() {
		return memberServiceStart;
	}

	public void setMemberServiceStart(int memberServiceStart) {
		this.memberServiceStart = memberServiceStart;
	}

	/**
	 * Declared after its accessors; Java resolves the field regardless of order, and it is
	 * serialized like the other fields.
	 */
	private int memberServiceStart;

	private String spreadID;

	public String getSpreadID() {
		return spreadID;
	}

	public void setSpreadID(String spreadID) {
		this.spreadID = spreadID;
	}

}
