package com.galdevex.bean;

/**
 * 当前登录用户, read by DBOperation.getUserInfo from the userInfo table. userAccount is the
 * usrnameAccount column, and password is kept under getPwd as in AccountMsg.
 */
public class UserInfo {
	private String userAccount;	//登录帐号
	private String password;
	private String name;	//真实姓名
	private String nickname;	//昵称
	private String tel;	//联系电话
	private String sex;
	private String birthday;
	private String userId;	//会员ID
	private int flag;	//登录类型, passed on to RequestUrl.login
	private int status;	//实名认证状态

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getPwd() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
