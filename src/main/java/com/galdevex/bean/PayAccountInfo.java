package com.galdevex.bean;

/**
 * 支付账户 (PayAccountList rows and the payaccount reply). Filled by JsonData.convertJsonToModel,
 * which sets each field from the JSON key of the same name.
 */
public class PayAccountInfo {
	private int id;
	private String bankName;
	private String accountID;	//账号
	private int accountType;	//2 银行卡

	public int getId() {
		return id;
	}

	public String getBankName() {
		return bankName;
	}

	public String getAccountID() {
		return accountID;
	}

	public int getAccountType() {
		return accountType;
	}
}
