package com.sh.masterstation.ticket.model;

import java.io.Serializable;

/**
 * News item.
 */
public class NewsModel implements Serializable {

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
