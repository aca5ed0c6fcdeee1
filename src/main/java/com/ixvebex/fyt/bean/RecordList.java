/*
 * Serializable follow-up record made of a date and a description, both kept as plain text; no
 * parsing or ordering happens here.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;

/**
 * 跟进记录Javabean
 */
public class RecordList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String followDate;

	private String description;

	public String getFollowDate() {
		return followDate;
	}

	public void setFollowDate(String followDate) {
		this.followDate = followDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
