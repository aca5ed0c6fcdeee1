/*
 * Serializable city record pairing an integer site id with a display name, using plain getters and
 * setters and no validation.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;

/**
 * 城市Javabean
 */
public class CityList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int siteId;

	private String cityName;

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
