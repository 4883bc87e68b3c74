package com.galdevex.bean;

/**
 * 报价 row of an order's quote list (JsonData.getQuoteInfos). Filled by JsonData.convertJsonToModel,
 * which sets each field from the JSON key of the same name.
 */
public class CUQuoteInfo {
	private int id;
	private int userID;	//报价人
	private String userName;
	private String addDate;
	private float price;	//报价
	private int state;	//0 待定, 1 中标
	private float reputably;	//好评率
	private int IsRName;	//是否实名认证
	private int hasEarnest;
	private float earnestMoney;
	private int countSuc;	//成功单数
	private String headImage;
	private String text;	//报价说明

	public int getId() {
		return id;
	}

	public int getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getAddDate() {
		return addDate;
	}

	public float getPrice() {
		return price;
	}

	public int getState() {
		return state;
	}

	public float getReputably() {
		return reputably;
	}

	public int getIsRName() {
		return IsRName;
	}

	public int getHasEarnest() {
		return hasEarnest;
	}

	public float getEarnestMoney() {
		return earnestMoney;
	}

	public int getCountSuc() {
		return countSuc;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getText() {
		return text;
	}
}
