package com.galdevex.bean;

/**
 * 提现记录 row of usergetpricelist. Filled by JsonData.convertJsonToModel, which sets each field from
 * the JSON key of the same name.
 */
public class CUAmountGetInfo {
	private int id;
	private String text;	//说明，如提现账户和处理状态
	private String addDate;
	private float amount;	//提现金额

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
