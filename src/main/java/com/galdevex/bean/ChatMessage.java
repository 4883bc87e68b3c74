package com.galdevex.bean;

import java.io.Serializable;

/**
 * One chat record. from is the other side of the conversation and to the local user; fromWhere 1
 * marks a received message and 0 one sent from here. Serializable because MsgService hands it to
 * the chat screen in a broadcast.
 */
public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int msgType;	//0 聊天, 1 系统, 2 回执, 3 心跳
	private String from;
	private String to;
	private String key;	//消息唯一编号
	private int format;	//0 文字, 1 图片
	private int deviceType;
	private String content;
	private int fromWhere;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromWhere() {
		return fromWhere;
	}

	public void setFromWhere(int fromWhere) {
		this.fromWhere = fromWhere;
	}
}
