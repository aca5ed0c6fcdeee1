/*
 * Serializable message record of five text fields (title, time, image, content, url). None is
 * parsed or checked, so each may be null.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;

/**
 * 消息Javabean
 */
public class MessageList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	/**
	 * Kept as raw text; no date parsing happens here, so any ordering or formatting is up to the
	 * caller.
	 */
	private String addtime;

	private String image;

	private String content;

	/**
	 * The test below shows this value is passed to the detail screen, which loads it in a WebView.
	 */
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
