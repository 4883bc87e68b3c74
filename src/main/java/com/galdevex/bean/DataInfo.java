/*
 * Serializable result holder whose state, message, payload, back code and type start as 0, a
 * placeholder message, null, "0" and 0.
 */
package com.galdevex.bean;

import java.io.Serializable;

public class DataInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int state = 0;	
    private String message = "暂无信息！NotData" ;
    /**
     * Stays null until setData is called, so getData on a fresh instance returns null.
     */
    private String data; //返回的数据
    private String bakCode = "0";
    private int types = 0;//0代表默认
	public DataInfo() {
		// Repeats the field initializer for state, so a new instance starts at 0 either way.
		this.state = 0;
	}

	public int getState() {
		return state;
	}

	public void setState(int flag) {
		this.state = flag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getBakCode() {
		return bakCode;
	}

	public void setBakCode(String count) {
		this.bakCode = count;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

}
