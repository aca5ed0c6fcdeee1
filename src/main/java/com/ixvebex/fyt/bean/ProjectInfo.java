/*
 * Serializable project record combining an integer id with display text (photo, city, floor,
 * price, address, title) and an untyped map of extra data. It has only getters and setters, so
 * every value stays exactly as assigned and any field may be null.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 楼盘Javabean
 */
public class ProjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int projectId;

	private String photo;

	private String cityName;

	private String floor;

	/**
	 * Price is text, not a number, so any formatting such as units or ranges is kept as given and
	 * no arithmetic happens here.
	 */
	private String price;

	private String address;

	private String title;

	/**
	 * Values are plain Objects with no fixed schema; readers must cast each entry, and the getter
	 * returns this same map, not a copy.
	 */
	private Map<String, Object> fytInfo;

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Map<String, Object> getFytInfo() {
		return fytInfo;
	}

	public void setFytInfo(Map<String, Object> fytInfo) {
		this.fytInfo = fytInfo;
	}
}
