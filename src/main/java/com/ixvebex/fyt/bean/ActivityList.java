/*
 * Serializable holder for one activity's three text values, saveMoney, asMoney and condition, each
 * stored and returned unchanged through plain getters and setters with no parsing or checks.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;

/**
 * 活动Javabean
 */
public class ActivityList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String saveMoney;

	private String asMoney;

	private String condition;

	public String getSaveMoney() {
		return saveMoney;
	}

	public void setSaveMoney(String saveMoney) {
		this.saveMoney = saveMoney;
	}

	public String getAsMoney() {
		return asMoney;
	}

	public void setAsMoney(String asMoney) {
		this.asMoney = asMoney;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

}
