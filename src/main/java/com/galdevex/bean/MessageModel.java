package com.galdevex.bean;

/**
 * 消息 row of getmessagelist. Filled by JsonData.convertJsonToModel, which sets each field from the
 * JSON key of the same name.
 */
public class MessageModel {
	private int id;
	private String message;	//消息内容
	private String addDate;
	private int joinID;	//关联订单ID
	private int typeID;	//0 订单消息

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getAddDate() {
		return addDate;
	}

	public int getJoinID() {
		return joinID;
	}

	public int getTypeID() {
		return typeID;
	}
}
