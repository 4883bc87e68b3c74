package com.galdevex.bean;

/**
 * 订单价格明细 row of orderpricelist. Filled by JsonData.convertJsonToModel, which sets each field from
 * the JSON key of the same name.
 */
public class OrderPriceModel {
	private float amount;	//-1 when the amount is not set
	private String info;
	private String classCName;
	private String detail;

	public float getAmount() {
		return amount;
	}

	public String getInfo() {
		return info;
	}

	public String getClassCName() {
		return classCName;
	}

	public String getDetail() {
		return detail;
	}
}
