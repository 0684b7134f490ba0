/*
 * Holds one ticket offer's data as strings: departure and arrival province, region and station,
 * prices and fees, remaining counts, vehicle and seat details, option flags such as isLockTicket
 * or isWithInsu, and insurance settings. Every field starts as "", but only the three seat getters
 * turn a stored null back into ""; the rest return whatever was set. setOrderInsuList also turns
 * its text into the public mInsurTypeModels list through JsonUtils.bindDataList, and that list can
 * also be read or replaced directly through getmInsurTypeModels and setmInsurTypeModels, which
 * leaves orderInsuList untouched.
 */
package com.sh.masterstation.ticket.model;

import com.sh.masterstation.ticket.util.JsonUtils;

import java.util.ArrayList;

/**
 * No constructor is declared, so a new instance holds only the "" defaults and an empty insurance
 * list. Values are never validated or converted, so prices, fees, mileage and counts must be
 * parsed by callers before any arithmetic.
 */
public class ProTicketModel {
	
    /**
     * Declared together in one statement but treated like every other field: package-private,
     * defaulting to "", with a plain getter and setter.
     */
    String noticeTxt="",ticketFee="";
    
	String ticketSys="";
	String flightActualPriceId="";
	String flightNo="";
	String flightDate="";
	String flightTime="";
	String fromProvName="";
	String fromProvEnName="";
	String fromRegionId="";
	String fromRegionName="";
	String fromRegionEnName="";
	String fromStationName="";
	String fromStationAddr="";
	String toProvName="";
	String toProvEnName="";
	String toRegionId="";
	String toRegionName="";
	String toRegionEnName="";
	String toStationName="";
	String toStationEnName="";
	String toStationAddr="";
	/**
	 * price and halfPrice are independent strings; halfPrice is never derived from price here, and
	 * isSaleHalfPrice further down is not consulted by either getter.
	 */
	String price="";
	String halfPrice="";
	String lineMileage="";
	String lineTime="";
	String isEnd="";
	String seatType="";
	/**
	 * remainCount and remainKidCount are kept as separate text values and never checked against
	 * each other or against any count in this class.
	 */
	String remainCount="";
	String remainKidCount="";
	String lineType="";
	String lineLevel="";
	String vhclLevel="";
	String vhclAttrType="";
	/**
	 * These flags are stored as text and never read by this class itself, so the values meaning
	 * enabled or disabled are whatever the callers agree on.
	 */
	String isEnableRefundTicket="";
	String isEnableChangeTicket="";
	String serviceFee="";
	String isSaleHalfPrice="";
	String ticketingType="";
	String isLockTicket="";
	/**
	 * lockTicketFee and speedTicketFee are kept apart from isLockTicket and isSpeedTicket; setting
	 * a fee does not set its flag, and a fee may be present while the flag says otherwise.
	 */
	String lockTicketFee="";
	String isSpeedTicket="";
	String speedTicketFee="";
	String isEnableWithKid="";
	String isEnableSelectSeat="";
	String isEnableTakePwd="";
	String isWithInsu="";
	String isDefaultSelInsu="";
	String vhclContAttr="";
	String vhclModel="";
	/**
	 * The three seat fields are the only ones whose getters guard against null, so they are safe
	 * to call string methods on even after a null was set.
	 */
	String seatMap="";
	String seatNoMap="";
	String seatDetail="";
	String insuMode="";
	
	
	/**
	 * Raw text that feeds mInsurTypeModels; set it through setOrderInsuList so the parsed list is
	 * rebuilt at the same time.
	 */
	String orderInsuList="";
	/**
	 * Starts as an empty list with room for one element, so readers see an empty list rather than
	 * null before any setter runs. It is public and also has its own getter and setter, so it can
	 * change without orderInsuList changing.
	 */
	public ArrayList<InsurTypeModel>  mInsurTypeModels=new ArrayList<InsurTypeModel>(1);
	
	
	
	public String getTicketFee() {
		return ticketFee;
	}
	public void setTicketFee(String ticketFee) {
		this.ticketFee = ticketFee;
	}
	public String getNoticeTxt() {
		return noticeTxt;
	}
	public void setNoticeTxt(String noticeTxt) {
		this.noticeTxt = noticeTxt;
	}
	public String getTicketSys() {
		return ticketSys;
	}
	public void setTicketSys(String ticketSys) {
		this.ticketSys = ticketSys;
	}
	public String getFlightActualPriceId() {
		return flightActualPriceId;
	}
	public void setFlightActualPriceId(String flightActualPriceId) {
		this.flightActualPriceId = flightActualPriceId;
	}
	public String getFlightNo() {
		return flightNo;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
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
	public String getFromProvName() {
		return fromProvName;
	}
	public void setFromProvName(String fromProvName) {
		this.fromProvName = fromProvName;
	}
	public String getFromProvEnName() {
		return fromProvEnName;
	}
	public void setFromProvEnName(String fromProvEnName) {
		this.fromProvEnName = fromProvEnName;
	}
	public String getFromRegionId() {
		return fromRegionId;
	}
	public void setFromRegionId(String fromRegionId) {
		this.fromRegionId = fromRegionId;
	}
	public String getFromRegionName() {
		return fromRegionName;
	}
	public void setFromRegionName(String fromRegionName) {
		this.fromRegionName = fromRegionName;
	}
	public String getFromRegionEnName() {
		return fromRegionEnName;
	}
	public void setFromRegionEnName(String fromRegionEnName) {
		this.fromRegionEnName = fromRegionEnName;
	}
	public String getFromStationName() {
		return fromStationName;
	}
	public void setFromStationName(String fromStationName) {
		this.fromStationName = fromStationName;
	}
	public String getFromStationAddr() {
		return fromStationAddr;
	}
	public void setFromStationAddr(String fromStationAddr) {
		this.fromStationAddr = fromStationAddr;
	}
	public String getToProvName() {
		return toProvName;
	}
	public void setToProvName(String toProvName) {
		this.toProvName = toProvName;
	}
	public String getToProvEnName() {
		return toProvEnName;
	}
	public void setToProvEnName(String toProvEnName) {
		this.toProvEnName = toProvEnName;
	}
	public String getToRegionId() {
		return toRegionId;
	}
	public void setToRegionId(String toRegionId) {
		this.toRegionId = toRegionId;
	}
	public String getToRegionName() {
		return toRegionName;
	}
	public void setToRegionName(String toRegionName) {
		this.toRegionName = toRegionName;
	}
	public String getToRegionEnName() {
		return toRegionEnName;
	}
	public void setToRegionEnName(String toRegionEnName) {
		this.toRegionEnName = toRegionEnName;
	}
	public String getToStationName() {
		return toStationName;
	}
	public void setToStationName(String toStationName) {
		this.toStationName = toStationName;
	}
	public String getToStationEnName() {
		return toStationEnName;
	}
	public void setToStationEnName(String toStationEnName) {
		this.toStationEnName = toStationEnName;
	}
	public String getToStationAddr() {
		return toStationAddr;
	}
	public void setToStationAddr(String toStationAddr) {
		this.toStationAddr = toStationAddr;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getHalfPrice() {
		return halfPrice;
	}
	public void setHalfPrice(String halfPrice) {
		this.halfPrice = halfPrice;
	}
	public String getLineMileage() {
		return lineMileage;
	}
	public void setLineMileage(String lineMileage) {
		this.lineMileage = lineMileage;
	}
	public String getLineTime() {
		return lineTime;
	}
	public void setLineTime(String lineTime) {
		this.lineTime = lineTime;
	}
	public String getIsEnd() {
		return isEnd;
	}
	public void setIsEnd(String isEnd) {
		this.isEnd = isEnd;
	}
	public String getSeatType() {
		return seatType;
	}
	public void setSeatType(String seatType) {
		this.seatType = seatType;
	}
	public String getRemainCount() {
		return remainCount;
	}
	public void setRemainCount(String remainCount) {
		this.remainCount = remainCount;
	}
	public String getRemainKidCount() {
		return remainKidCount;
	}
	public void setRemainKidCount(String remainKidCount) {
		this.remainKidCount = remainKidCount;
	}
	public String getLineType() {
		return lineType;
	}
	public void setLineType(String lineType) {
		this.lineType = lineType;
	}
	public String getLineLevel() {
		return lineLevel;
	}
	public void setLineLevel(String lineLevel) {
		this.lineLevel = lineLevel;
	}
	public String getVhclLevel() {
		return vhclLevel;
	}
	public void setVhclLevel(String vhclLevel) {
		this.vhclLevel = vhclLevel;
	}
	public String getVhclAttrType() {
		return vhclAttrType;
	}
	public void setVhclAttrType(String vhclAttrType) {
		this.vhclAttrType = vhclAttrType;
	}
	public String getIsEnableRefundTicket() {
		return isEnableRefundTicket;
	}
	public void setIsEnableRefundTicket(String isEnableRefundTicket) {
		this.isEnableRefundTicket = isEnableRefundTicket;
	}
	public String getIsEnableChangeTicket() {
		return isEnableChangeTicket;
	}
	public void setIsEnableChangeTicket(String isEnableChangeTicket) {
		this.isEnableChangeTicket = isEnableChangeTicket;
	}
	public String getServiceFee() {
		return serviceFee;
	}
	public void setServiceFee(String serviceFee) {
		this.serviceFee = serviceFee;
	}
	public String getIsSaleHalfPrice() {
		return isSaleHalfPrice;
	}
	public void setIsSaleHalfPrice(String isSaleHalfPrice) {
		this.isSaleHalfPrice = isSaleHalfPrice;
	}
	public String getTicketingType() {
		return ticketingType;
	}
	public void setTicketingType(String ticketingType) {
		this.ticketingType = ticketingType;
	}
	public String getIsLockTicket() {
		return isLockTicket;
	}
	public void setIsLockTicket(String isLockTicket) {
		this.isLockTicket = isLockTicket;
	}
	public String getLockTicketFee() {
		return lockTicketFee;
	}
	public void setLockTicketFee(String lockTicketFee) {
		this.lockTicketFee = lockTicketFee;
	}
	public String getIsSpeedTicket() {
		return isSpeedTicket;
	}
	public void setIsSpeedTicket(String isSpeedTicket) {
		this.isSpeedTicket = isSpeedTicket;
	}
	public String getSpeedTicketFee() {
		return speedTicketFee;
	}
	public void setSpeedTicketFee(String speedTicketFee) {
		this.speedTicketFee = speedTicketFee;
	}
	public String getIsEnableWithKid() {
		return isEnableWithKid;
	}
	public void setIsEnableWithKid(String isEnableWithKid) {
		this.isEnableWithKid = isEnableWithKid;
	}
	public String getIsEnableSelectSeat() {
		return isEnableSelectSeat;
	}
	public void setIsEnableSelectSeat(String isEnableSelectSeat) {
		this.isEnableSelectSeat = isEnableSelectSeat;
	}
	public String getIsEnableTakePwd() {
		return isEnableTakePwd;
	}
	public void setIsEnableTakePwd(String isEnableTakePwd) {
		this.isEnableTakePwd = isEnableTakePwd;
	}
	public String getIsWithInsu() {
		return isWithInsu;
	}
	public void setIsWithInsu(String isWithInsu) {
		this.isWithInsu = isWithInsu;
	}
	public String getIsDefaultSelInsu() {
		return isDefaultSelInsu;
	}
	public void setIsDefaultSelInsu(String isDefaultSelInsu) {
		this.isDefaultSelInsu = isDefaultSelInsu;
	}
	public String getVhclContAttr() {
		return vhclContAttr;
	}
	public void setVhclContAttr(String vhclContAttr) {
		this.vhclContAttr = vhclContAttr;
	}
	public String getVhclModel() {
		return vhclModel;
	}
	public void setVhclModel(String vhclModel) {
		this.vhclModel = vhclModel;
	}
	/**
	 * Maps a stored null to "", as the two seat getters below also do; the setter still stores
	 * null, so reading the field directly can still give null.
	 */
	public String getSeatMap() {
		return seatMap==null?"":seatMap;
	}
	public void setSeatMap(String seatMap) {
		this.seatMap = seatMap;
	}
	public String getSeatNoMap() {
		return seatNoMap==null?"":seatNoMap;
	}
	public void setSeatNoMap(String seatNoMap) {
		this.seatNoMap = seatNoMap;
	}
	public String getSeatDetail() {
		return seatDetail==null?"":seatDetail;
	}
	public void setSeatDetail(String seatDetail) {
		this.seatDetail = seatDetail;
	}
    
	public String getOrderInsuList() {
		return orderInsuList;
	}
	/**
	 * Stores the text first and then rebuilds mInsurTypeModels from it, replacing any earlier
	 * list, including one set through setmInsurTypeModels. If the parse throws, orderInsuList
	 * already holds the new text while the list keeps its old content.
	 */
	public void setOrderInsuList(String orderInsuList) {	
		this.orderInsuList = orderInsuList;
		// The cast needs bindDataList to return an ArrayList at run time; whatever it returns for
		// the given text, empty or not, becomes the new list unchanged.
		mInsurTypeModels=(ArrayList<InsurTypeModel>) JsonUtils.bindDataList(orderInsuList, InsurTypeModel.class);
	}	
	
	public ArrayList<InsurTypeModel> getmInsurTypeModels() {
		return mInsurTypeModels;
	}
	/**
	 * Replaces the list without touching orderInsuList, so afterwards getOrderInsuList no longer
	 * describes mInsurTypeModels; a later setOrderInsuList call overwrites the list given here.
	 */
	public void setmInsurTypeModels(ArrayList<InsurTypeModel> mInsurTypeModels) {
		this.mInsurTypeModels = mInsurTypeModels;
	}
	public String getInsuMode() {
		return insuMode;
	}
	public void setInsuMode(String insuMode) {
		this.insuMode = insuMode;
	}
	
}
