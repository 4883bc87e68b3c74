package com.galdevex.bean;

/**
 * 订单资金记录 row of orderamountloglist. Filled by JsonData.convertJsonToModel, which sets each field
 * from the JSON key of the same name.
 */
public class CUOrderAmountLogModel {
	private int id;
	private String text;
	private String addDate;
	private float amount;	//negative for money paid out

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
