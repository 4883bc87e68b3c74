package com.galdevex.bean;

/**
 * 资金/积分记录 row of logamountlist. Filled by JsonData.convertJsonToModel, which sets each field from
 * the JSON key of the same name.
 */
public class CUAmountLogInfo {
	private int id;
	private String text;	//说明
	private String addDate;
	private float amount;	//negative for money or points paid out

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getAddDate() {
		return addDate;
	}

	public float getAmount() {
		return amount;
	}
}
