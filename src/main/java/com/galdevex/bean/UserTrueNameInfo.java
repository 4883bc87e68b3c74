package com.galdevex.bean;

/**
 * 实名认证信息 of the cardinfo reply. Filled by JsonData.convertJsonToModel, which sets each field from
 * the JSON key of the same name. Status keeps the upper-case key of the verification record (as in
 * the login reply): 1 none, 2 under review, 3 verified, 4 refused.
 */
public class UserTrueNameInfo {
	private String trueName;
	private String idCard;
	private int Status;
	private String info;	//审核说明
	private String idCardFront;
	private String idCardBack;

	public String getTrueName() {
		return trueName;
	}

	public String getIdCard() {
		return idCard;
	}

	public int getStatus() {
		return Status;
	}

	public String getInfo() {
		return info;
	}

	public String getIdCardFront() {
		return idCardFront;
	}

	public String getIdCardBack() {
		return idCardBack;
	}
}
