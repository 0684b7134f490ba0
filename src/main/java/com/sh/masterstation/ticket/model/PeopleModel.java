/*
 * Holds one passenger's fields as strings, flags such as isEnableHalfPrice included, kept as text
 * rather than booleans. Being Serializable, an instance can go into an Intent extra or a Bundle.
 * Each setter takes one String, so ModelReflector.setProperty can fill a field from a key that
 * matches the setter name case-insensitively; for example, "certno" reaches setCertNo.
 */
package com.sh.masterstation.ticket.model;

import java.io.Serializable;

/**
 * Passenger of the memberPassenger services.
 */
public class PeopleModel implements Serializable {

	/**
	 * Every field starts as "", so a getter returns null only after its setter was given null.
	 */
	String id = "";
	String memberId = "";
	String name = "";
	String gender = "";
	String birthday = "";
	String certType = "";
	String certTypeName = "";
	String certNo = "";
	String realCertNo = "";
	String isEnableWithKid = "";
	String isEnableHalfPrice = "";
	String selectHalfPrice = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getCertTypeName() {
		return certTypeName;
	}

	public void setCertTypeName(String certTypeName) {
		this.certTypeName = certTypeName;
	}

	public String getCertNo() {
		return certNo;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public String getRealCertNo() {
		return realCertNo;
	}

	public void setRealCertNo(String realCertNo) {
		this.realCertNo = realCertNo;
	}

	public String getIsEnableWithKid() {
		return isEnableWithKid;
	}

	public void setIsEnableWithKid(String isEnableWithKid) {
		this.isEnableWithKid = isEnableWithKid;
	}

	public String getIsEnableHalfPrice() {
		return isEnableHalfPrice;
	}

	public void setIsEnableHalfPrice(String isEnableHalfPrice) {
		this.isEnableHalfPrice = isEnableHalfPrice;
	}

	public String getSelectHalfPrice() {
		return selectHalfPrice;
	}

	public void setSelectHalfPrice(String selectHalfPrice) {
		this.selectHalfPrice = selectHalfPrice;
	}
}
