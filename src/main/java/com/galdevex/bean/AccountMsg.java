/*
 * Holds one login attempt's account, plain and hashed password, remember choice and login flag as
 * a serializable bean with one getter and setter per field.
 */
package com.galdevex.bean;

import java.io.Serializable;

public class AccountMsg implements Serializable{
	private static final long serialVersionUID = 1L;
	private String account;	
	private String password;
	private int remeber;//0表示不记住；1表示记住
	private int flag;//登陆标志位
	private String passwordmd5;
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	/**
	 * Because it is named getPwd, bean introspection reads it as property pwd, apart from the
	 * write-only password property set below.
	 */
	public String getPwd() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getRemeber() {
		return remeber;
	}
	public void setRemeber(int remeber) {
		this.remeber = remeber;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getPasswordmd5() {
		return passwordmd5;
	}
	public void setPasswordmd5(String passwordmd5) {
		this.passwordmd5 = passwordmd5;
	}
}
