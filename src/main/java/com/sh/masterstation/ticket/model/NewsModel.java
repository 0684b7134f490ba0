/*
 * Holds a news item's id and title as strings; both start as "", and each one-String setter suits
 * ModelReflector.setProperty.
 */
package com.sh.masterstation.ticket.model;

/**
 * News item.
 */
public class NewsModel {

	String webNewsId = "";
	String newsTitle = "";

	public String getWebNewsId() {
		return webNewsId;
	}

	public void setWebNewsId(String webNewsId) {
		this.webNewsId = webNewsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
}
