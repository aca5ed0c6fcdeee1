/*
 * Serializable record of one customer order: an int dingdanId, an int state, and name, mobile,
 * floor, amount and several time values, all as text. Plain getters and setters store and return
 * each value as given, with no parsing, formatting or validation.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;

public class Customer implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until set, so an unset id cannot be told apart from a real id of 0.
	 */
	private int dingdanId;

	private String customerName;

	private String mobile;

	private String floor;

	/**
	 * The time fields are kept as plain strings, so any date format or ordering between sign,
	 * visit, deal, return and confess times is the caller's concern.
	 */
	private String signTime;

	private String seeHouseTime;

	private String dealTime;

	private String returnHouseTime;

	private String saleMoney;

	/**
	 * Any int is accepted; the code defines no set of valid states and defaults to 0.
	 */
	private int state;

	private String confessTime;

	public int getDingdanId() {
		return dingdanId;
	}

	public void setDingdanId(int dingdanId) {
		this.dingdanId = dingdanId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getSeeHouseTime() {
		return seeHouseTime;
	}

	public void setSeeHouseTime(String seeHouseTime) {
		this.seeHouseTime = seeHouseTime;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getReturnHouseTime() {
		return returnHouseTime;
	}

	public void setReturnHouseTime(String returnHouseTime) {
		this.returnHouseTime = returnHouseTime;
	}

	public String getSaleMoney() {
		return saleMoney;
	}

	public void setSaleMoney(String saleMoney) {
		this.saleMoney = saleMoney;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getConfessTime() {
		return confessTime;
	}

	public void setConfessTime(String confessTime) {
		this.confessTime = confessTime;
	}
}
