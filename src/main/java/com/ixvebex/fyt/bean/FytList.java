/*
 * Serializable record of one report-target project: an integer id, a text field and a list of
 * BringCustomerMode entries.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 报备楼盘Javabean
 */
public class FytList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int projectId;

	private String floor;

	/**
	 * Stored and returned as the same list reference with no copy, so changes made through the
	 * getter change this object; it stays null until set.
	 */
	private List<BringCustomerMode> bringCustomerMode;

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public List<BringCustomerMode> getBringCustomerMode() {
		return bringCustomerMode;
	}

	public void setBringCustomerMode(List<BringCustomerMode> bringCustomerMode) {
		this.bringCustomerMode = bringCustomerMode;
	}
}
