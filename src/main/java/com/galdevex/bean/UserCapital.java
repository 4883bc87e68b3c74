/*
 * Holds a user's funds and order counters as a plain mutable bean with getters and setters and no
 * logic. Unlike OrderModel and UserAmount it does not implement Serializable, so
 * ObjectOutputStream rejects an instance with NotSerializableException. Money values are float and
 * counts are int, all defaulting to 0.
 */
package com.galdevex.bean;

public class UserCapital {
	/**
	 * 主键id
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 用户id
	 */
	private int uid;

	/**
	 * 财产
	 */
	private float money;
	/**
	 * 充值
	 */
	private float recharge;

	/**
	 * 还款
	 */
	private float repayment;
	public float getRepayment() {
		return repayment;
	}

	public void setRepayment(float repayment) {
		this.repayment = repayment;
	}

	/**
	 * 冻结
	 */
	private float freeze;
	/**
	 * 总收入
	 */
	private float income;


	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public float getRecharge() {
		return recharge;
	}

	public void setRecharge(float recharge) {
		this.recharge = recharge;
	}

	public float getFreeze() {
		return freeze;
	}

	public void setFreeze(float freeze) {
		this.freeze = freeze;
	}

	public float getIncome() {
		return income;
	}

	public void setIncome(float income) {
		this.income = income;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	/**
	 * The underscore in issue_num carries into the accessor names, so java.beans sees the property
	 * as issue_num, and mapping that expects camelCase names will not match it.
	 */
	public int getIssue_num() {
		return issue_num;
	}

	public void setIssue_num(int issue_num) {
		this.issue_num = issue_num;
	}

	public int getSuccess_orders_num() {
		return success_orders_num;
	}

	public void setSuccess_orders_num(int success_orders_num) {
		this.success_orders_num = success_orders_num;
	}

	public int getBank_count() {
		return bank_count;
	}

	public void setBank_count(int bank_count) {
		this.bank_count = bank_count;
	}

	/**
	 * Declared after its accessors, which still reach it; within this class only setId assigns it.
	 */
	private int id;

	/**
	 * 积分
	 */
	private int integral;


	/**
	 * 多少发布过多少单
	 */
	private int issue_num;
	/**
	 * 多少成功单子
	 */
	private int success_orders_num;
	/**
	 * 银行卡数量
	 */
	private int bank_count;

}
