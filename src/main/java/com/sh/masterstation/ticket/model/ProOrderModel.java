/*
 * Holds one order's data as plain strings: the trip and station, prices, counts and fees, the
 * buyer, the receiver and ID details, a delivery address with express details, and insurance and
 * agreement settings. Every field starts as an empty string, so a getter returns "" rather than
 * null unless a setter was given null. Callers fill the object through the setters and read it
 * back through the getters, and almost every pair only stores and returns one value. The one
 * exception is setInsuranceTypeList, which also turns its text into the public
 * mInsuranceTypeModels list through JsonUtils.bindDataList, so the raw string and the parsed list
 * only stay in step when that setter is used.
 */
package com.sh.masterstation.ticket.model;

import com.sh.masterstation.ticket.util.JsonUtils;

import java.util.ArrayList;

/**
 * No constructor is declared, so a new instance holds only the defaults below. Nothing here
 * validates or converts a value, so amounts such as piaoPrice or orderAmount and counts such as
 * piaoCount stay text and must be parsed by whatever code does arithmetic with them.
 */
public class ProOrderModel {
	
	/**
	 * Trip and station fields are stored exactly as given; no format is enforced for flightDate or
	 * flightTime, so any date or time layout is whatever the caller supplies.
	 */
	String flightOnlineDetailId="";
	String arriveProvinceName="";
	String arriveRegionName="";
	String  flightDate="";
	String flightTime="";
	String fromRegionName="";
	String stationId="";
	String stationName="";
	String stationAddress="";
	/**
	 * The price, count, fee and amount fields are related only by name: this class never computes
	 * piaoAmount, agentAmount or orderAmount from piaoPrice, piaoCount or agentFee, so keeping
	 * them consistent is up to the code that sets them.
	 */
	String piaoPrice="";
	String piaoCount="";
	String agentFee="";
	String piaoAmount="";
	String agentAmount="";
	String orderAmount="";
	
	//购票人
	String memberId="";
	/**
	 * takePiaoType and validTakePiaoTypes are stored independently, so nothing here checks that
	 * the chosen value is one of the valid ones.
	 */
	String loginName="";
	String userName="";
	String realName="";
	String email="";
	String mobilePhone="";
	String telephone="";
	String takePiaoType="";
	String validTakePiaoTypes="";
	
	/**
	 * Receiver and ID card fields are kept apart from the buyer fields above; neither set is ever
	 * copied into the other, so both must be filled separately.
	 */
	String memberReceiverId="";
	String receiverName="";
	String idCardType="";
	String idCardNo="";
	String receiverMobilePhone="";
	String receiverTelephone="";
	
	/**
	 * Stored as text and never compared with piaoCount here, so any limit has to be enforced by
	 * the caller.
	 */
	String limitCount="";
	
    //收货地址
	String address="";
	String area="";
	String addressRing="";
	String zip="";
	
    /**
     * isExpressBill is a string, not a boolean, so the values that count as true or false are set
     * by callers rather than by this class.
     */
    String expressDateInfo="";
    String expressFee="";
    String expressTip="";
    String remark="";
    String isExpressBill="";
    
    String parentRecId="";
    //保险
    String insuranceType="";
    /**
     * insuranceFlag and insuFreeFlag are text flags, and insuranceAmount is not derived from
     * insuranceCount and insuranceFee; each field holds only what was last set.
     */
    String insuranceFlag="";
    String insuranceComp="";
    String insuranceCount="";
    String insuranceFee="";
    String insuranceAmount="";
    String agreementName="";
    String agreementUrl="";
    String insuAgreementName="";
    String insuAgreementUrl="";
    String insuFreeFlag="";
    String insuFreeTip="";
    String fromSystem="";
    
    /**
     * Raw text that feeds mInsuranceTypeModels below; write it through setInsuranceTypeList so the
     * parsed list is rebuilt at the same time.
     */
    String insuranceTypeList="";
    /**
     * Starts as an empty list with room for one element, so readers see an empty list rather than
     * null before setInsuranceTypeList runs. It is public and has no getter or setter, so outside
     * code can replace it directly, after which insuranceTypeList no longer describes its
     * contents.
     */
    public ArrayList<InsuranceTypeModel> mInsuranceTypeModels=new ArrayList<InsuranceTypeModel>(1);
    
    
    
    
    
	/**
	 * From here on each getter returns its field and each setter stores its argument with no null
	 * check, trimming or conversion; a null handed to a setter comes back as null.
	 */
	public String getFlightOnlineDetailId() {
		return flightOnlineDetailId;
	}
	public void setFlightOnlineDetailId(String flightOnlineDetailId) {
		this.flightOnlineDetailId = flightOnlineDetailId;
	}
	public String getArriveProvinceName() {
		return arriveProvinceName;
	}
	public void setArriveProvinceName(String arriveProvinceName) {
		this.arriveProvinceName = arriveProvinceName;
	}
	public String getArriveRegionName() {
		return arriveRegionName;
	}
	public void setArriveRegionName(String arriveRegionName) {
		this.arriveRegionName = arriveRegionName;
	}
	public String getFlightDate() {
		return flightDate;
	}
	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
	}
	public String getFlightTime() {
		return flightTime;
	}
	public void setFlightTime(String flightTime) {
		this.flightTime = flightTime;
	}
	public String getFromRegionName() {
		return fromRegionName;
	}
	public void setFromRegionName(String fromRegionName) {
		this.fromRegionName = fromRegionName;
	}
	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getStationAddress() {
		return stationAddress;
	}
	public void setStationAddress(String stationAddress) {
		this.stationAddress = stationAddress;
	}
	public String getPiaoPrice() {
		return piaoPrice;
	}
	public void setPiaoPrice(String piaoPrice) {
		this.piaoPrice = piaoPrice;
	}
	public String getPiaoCount() {
		return piaoCount;
	}
	public void setPiaoCount(String piaoCount) {
		this.piaoCount = piaoCount;
	}
	public String getAgentFee() {
		return agentFee;
	}
	public void setAgentFee(String agentFee) {
		this.agentFee = agentFee;
	}
	public String getPiaoAmount() {
		return piaoAmount;
	}
	public void setPiaoAmount(String piaoAmount) {
		this.piaoAmount = piaoAmount;
	}
	public String getAgentAmount() {
		return agentAmount;
	}
	public void setAgentAmount(String agentAmount) {
		this.agentAmount = agentAmount;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getTakePiaoType() {
		return takePiaoType;
	}
	public void setTakePiaoType(String takePiaoType) {
		this.takePiaoType = takePiaoType;
	}
	public String getValidTakePiaoTypes() {
		return validTakePiaoTypes;
	}
	public void setValidTakePiaoTypes(String validTakePiaoTypes) {
		this.validTakePiaoTypes = validTakePiaoTypes;
	}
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
	public String getReceiverMobilePhone() {
		return receiverMobilePhone;
	}
	public void setReceiverMobilePhone(String receiverMobilePhone) {
		this.receiverMobilePhone = receiverMobilePhone;
	}
	public String getReceiverTelephone() {
		return receiverTelephone;
	}
	public void setReceiverTelephone(String receiverTelephone) {
		this.receiverTelephone = receiverTelephone;
	}
	public String getLimitCount() {
		return limitCount;
	}
	public void setLimitCount(String limitCount) {
		this.limitCount = limitCount;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAddressRing() {
		return addressRing;
	}
	public void setAddressRing(String addressRing) {
		this.addressRing = addressRing;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getExpressDateInfo() {
		return expressDateInfo;
	}
	public void setExpressDateInfo(String expressDateInfo) {
		this.expressDateInfo = expressDateInfo;
	}
	public String getExpressFee() {
		return expressFee;
	}
	public void setExpressFee(String expressFee) {
		this.expressFee = expressFee;
	}
	public String getExpressTip() {
		return expressTip;
	}
	public void setExpressTip(String expressTip) {
		this.expressTip = expressTip;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getIsExpressBill() {
		return isExpressBill;
	}
	public void setIsExpressBill(String isExpressBill) {
		this.isExpressBill = isExpressBill;
	}
	public String getParentRecId() {
		return parentRecId;
	}
	public void setParentRecId(String parentRecId) {
		this.parentRecId = parentRecId;
	}
	public String getInsuranceFlag() {
		return insuranceFlag;
	}
	public void setInsuranceFlag(String insuranceFlag) {
		this.insuranceFlag = insuranceFlag;
	}
	public String getInsuranceComp() {
		return insuranceComp;
	}
	public void setInsuranceComp(String insuranceComp) {
		this.insuranceComp = insuranceComp;
	}
	public String getInsuranceCount() {
		return insuranceCount;
	}
	public void setInsuranceCount(String insuranceCount) {
		this.insuranceCount = insuranceCount;
	}
	public String getInsuranceFee() {
		return insuranceFee;
	}
	public void setInsuranceFee(String insuranceFee) {
		this.insuranceFee = insuranceFee;
	}
	public String getInsuranceAmount() {
		return insuranceAmount;
	}
	public void setInsuranceAmount(String insuranceAmount) {
		this.insuranceAmount = insuranceAmount;
	}
	public String getAgreementName() {
		return agreementName;
	}
	public void setAgreementName(String agreementName) {
		this.agreementName = agreementName;
	}
	public String getAgreementUrl() {
		return agreementUrl;
	}
	public void setAgreementUrl(String agreementUrl) {
		this.agreementUrl = agreementUrl;
	}
	public String getInsuAgreementName() {
		return insuAgreementName;
	}
	public void setInsuAgreementName(String insuAgreementName) {
		this.insuAgreementName = insuAgreementName;
	}
	public String getInsuAgreementUrl() {
		return insuAgreementUrl;
	}
	public void setInsuAgreementUrl(String insuAgreementUrl) {
		this.insuAgreementUrl = insuAgreementUrl;
	}
	public String getInsuFreeFlag() {
		return insuFreeFlag;
	}
	public void setInsuFreeFlag(String insuFreeFlag) {
		this.insuFreeFlag = insuFreeFlag;
	}
	public String getInsuFreeTip() {
		return insuFreeTip;
	}
	public void setInsuFreeTip(String insuFreeTip) {
		this.insuFreeTip = insuFreeTip;
	}
	public String getFromSystem() {
		return fromSystem;
	}
	public void setFromSystem(String fromSystem) {
		this.fromSystem = fromSystem;
	}
	/**
	 * Declared after the methods but still set to "" on construction like the fields at the top,
	 * because Java runs all field initializers in declaration order before any constructor body,
	 * and none of these depend on another.
	 */
	String flightNo="",halfPrice="",price="",lastCount="";
	public String getFlightNo() {
		return flightNo;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}
	public String getHalfPrice() {
		return halfPrice;
	}
	public void setHalfPrice(String halfPrice) {
		this.halfPrice = halfPrice;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getLastCount() {
		return lastCount;
	}
	public void setLastCount(String lastCount) {
		this.lastCount = lastCount;
	}
	public String getInsuranceType() {
		return insuranceType;
	}
	public void setInsuranceType(String insuranceType) {
		this.insuranceType = insuranceType;
	}
	public String getInsuranceTypeList() {
		return insuranceTypeList;
	}
	/**
	 * Stores the raw text first and then rebuilds mInsuranceTypeModels from it, replacing the
	 * previous list rather than adding to it. Because of that order, if the parse throws,
	 * insuranceTypeList already holds the new text while the list keeps its old content.
	 */
	public void setInsuranceTypeList(String insuranceTypeList) {
		this.insuranceTypeList = insuranceTypeList;
		// The cast needs bindDataList to return an ArrayList at run time; whatever it returns,
		// including for empty text, is stored as the new list unchanged.
		mInsuranceTypeModels=(ArrayList<InsuranceTypeModel>) JsonUtils.bindDataList(insuranceTypeList, InsuranceTypeModel.class);
	}
	
	
	
}
