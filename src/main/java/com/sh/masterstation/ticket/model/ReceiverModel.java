/*
 * Holds one receiver's contact and ID card details as strings, the isDefault flag included. Being
 * Serializable, an instance can travel in an Intent extra or a Bundle, and its one-String setters
 * let ModelReflector.setProperty fill fields by key.
 */
package com.sh.masterstation.ticket.model;

import java.io.Serializable;

/**
 * Passenger / receiver of the old order form.
 */
public class ReceiverModel implements Serializable {

	/**
	 * Every field starts as "", so a getter returns null only if a setter stored null.
	 */
	String memberReceiverId = "";
	String receiverName = "";
	String sex = "";
	String idCardType = "";
	String idCardNo = "";
	String mobilePhone = "";
	String address = "";
	String isDefault = "";
	String urlStr = "";

	public String getMemberReceiverId() {
		return memberReceiverId;
	}

	public void setMemberReceiverId(String memberReceiverId) {
		this.memberReceiverId = memberReceiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIdCardType() {
		return idCardType;
	}

	public void setIdCardType(String idCardType) {
		this.idCardType = idCardType;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}
}
