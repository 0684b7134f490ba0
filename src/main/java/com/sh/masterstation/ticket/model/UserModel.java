/*
 * Holds the logged-in member's fields as strings, each starting as "", so a fresh instance reads
 * as empty rather than null. Config.getUser returns such a fresh instance when no member is
 * stored. The one-String setters let ModelReflector.setProperty fill fields from keys that match a
 * setter name case-insensitively.
 */
package com.sh.masterstation.ticket.model;

/**
 * Logged-in member.
 */
public class UserModel {

	String memberId = "";
	String loginName = "";
	String userName = "";
	String realName = "";
	String displayName = "";
	String email = "";
	String imageUrl = "";

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
