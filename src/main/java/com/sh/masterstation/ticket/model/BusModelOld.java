/*
 * Holds one bus schedule's data for the older ticket format as text fields, each starting as an
 * empty string and exposed through getter and setter pairs. Compared with BusModel, it carries
 * more identifiers, sales counters, and vehicle and operating-company fields, and it has two
 * separate destination groups, one prefixed end and one prefixed arrive. No getter guards against
 * null, so a field set to null reads back as null, and no setter validates or converts its
 * argument. It is Serializable with no declared serialVersionUID, so its stream version id changes
 * whenever its fields change.
 */
package com.sh.masterstation.ticket.model;

import java.io.Serializable;

/**
 *旧版汽车票数据model
 */
public class BusModelOld implements Serializable {
    /**
     * Every id here is a string, so ids must be compared with equals rather than ==, and leading
     * zeros or spaces make two ids different.
     */
    String flightOnlineDetailId="";//票id

    String flightOnlineId="";//班次批次

    String flightActualId="";//实时班次id

    String flightActualDetailId="";//实时班次单独id

    /**
     * The source marker is free text, and nothing in this class limits which values it can hold.
     */
    String fromSystem="";//数据出处

    String stationId="";//班车站id

    /**
     * The station name, print name and address have no description where they are declared. They
     * are set independently, and nothing here copies one into another.
     */
    String stationName="";
    String stationPrintName="";
    String stationAddress="";

    String flightNo="";//班次编号/车次编号

    String flightDate="";//班次日期

    String flightTime="";//班次时间

    /**
     * The trip index is kept as text, so any numeric use, such as finding the next trip, has to
     * parse it first.
     */
    String flightIndex="";//班次第几趟车

    String seatType="";//座位类型

    /**
     * The four counters flightCount, onlineCount, lastCount and saledCount are separate strings.
     * Nothing in this class derives one from another or checks that they agree, so a caller that
     * updates one must update the rest itself.
     */
    String flightCount="";//总票数

    String onlineCount="";//出票数量

    String lastCount="";//剩余量

    String saledCount="";//已售数量

    /**
     * Stored and returned unchanged; no code here reads or interprets it.
     */
    String onlineDetail="";
    /**
     * The end-prefixed destination fields and the arrive-prefixed fields further down are
     * independent. Setting one group leaves the other at its previous value, which is the empty
     * default on a fresh object.
     */
    String endProvinceId="";
    String endProvinceName="";
    String endRegionId="";
    String endRegionName="";
    String fromProvinceId="";
    String fromProvinceName="";
    String fromRegionId="";
    String fromRegionName="";
    String vehicleId="";
    String vehicleNo="";
    String vehicleTypeGrade="";
    String vehicleTypeBrand="";
    /**
     * Company id and name are separate strings that are set independently, like the region id and
     * name pairs.
     */
    String companyId="";
    String companyName="";
    String flightStatus="";
    String arriveProvinceId="";
    String arriveProvinceName="";
    String arriveRegionId="";
    String arriveRegionName="";//到达城市
    String arriveStationName="";
    /**
     * The distance is text, and parsing it fails on the empty default just as it does for the
     * price fields.
     */
    String mileage="";
    /**
     * Price and half price are separate strings, so nothing here computes one from the other.
     */
    String price="";//票价
    String halfPrice="";//半价票

    /**
     * As a sort key kept in a string, it orders by text unless parsed first. For example,
     * "10".compareTo("9") is negative, so a trip with index 10 would sort ahead of trip 9.
     */
    String indexNo="";//排序字段



    /**
     * The status is free text, and no value is checked when it is set.
     */
    String onlineStatus="";//出票状态

    //getter setter

    public String getFlightOnlineDetailId() {
        // Returns the stored value as it is; if setFlightOnlineDetailId received null, this
        // returns null. The same holds for every getter in this class.
        return flightOnlineDetailId;
    }

    public void setFlightOnlineDetailId(String flightOnlineDetailId) {
        this.flightOnlineDetailId = flightOnlineDetailId;
    }

    public String getFlightOnlineId() {
        return flightOnlineId;
    }

    public void setFlightOnlineId(String flightOnlineId) {
        this.flightOnlineId = flightOnlineId;
    }

    public String getFlightActualId() {
        return flightActualId;
    }

    public void setFlightActualId(String flightActualId) {
        this.flightActualId = flightActualId;
    }

    public String getFlightActualDetailId() {
        return flightActualDetailId;
    }

    public void setFlightActualDetailId(String flightActualDetailId) {
        this.flightActualDetailId = flightActualDetailId;
    }

    public String getFromSystem() {
        return fromSystem;
    }

    public void setFromSystem(String fromSystem) {
        this.fromSystem = fromSystem;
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

    public String getStationPrintName() {
        return stationPrintName;
    }

    public void setStationPrintName(String stationPrintName) {
        this.stationPrintName = stationPrintName;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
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

    public String getFlightIndex() {
        return flightIndex;
    }

    public void setFlightIndex(String flightIndex) {
        this.flightIndex = flightIndex;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public String getFlightCount() {
        return flightCount;
    }

    public void setFlightCount(String flightCount) {
        this.flightCount = flightCount;
    }

    public String getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(String onlineCount) {
        this.onlineCount = onlineCount;
    }

    /**
     * The remaining count is returned as stored and is not recomputed from the total or sold
     * counts.
     */
    public String getLastCount() {
        return lastCount;
    }

    public void setLastCount(String lastCount) {
        this.lastCount = lastCount;
    }

    public String getSaledCount() {
        return saledCount;
    }

    public void setSaledCount(String saledCount) {
        this.saledCount = saledCount;
    }

    public String getOnlineDetail() {
        return onlineDetail;
    }

    public void setOnlineDetail(String onlineDetail) {
        this.onlineDetail = onlineDetail;
    }

    public String getEndProvinceId() {
        return endProvinceId;
    }

    public void setEndProvinceId(String endProvinceId) {
        this.endProvinceId = endProvinceId;
    }

    public String getEndProvinceName() {
        return endProvinceName;
    }

    public void setEndProvinceName(String endProvinceName) {
        this.endProvinceName = endProvinceName;
    }

    public String getEndRegionId() {
        return endRegionId;
    }

    public void setEndRegionId(String endRegionId) {
        this.endRegionId = endRegionId;
    }

    public String getEndRegionName() {
        return endRegionName;
    }

    public void setEndRegionName(String endRegionName) {
        this.endRegionName = endRegionName;
    }

    public String getFromProvinceId() {
        return fromProvinceId;
    }

    public void setFromProvinceId(String fromProvinceId) {
        this.fromProvinceId = fromProvinceId;
    }

    public String getFromProvinceName() {
        return fromProvinceName;
    }

    public void setFromProvinceName(String fromProvinceName) {
        this.fromProvinceName = fromProvinceName;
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

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getVehicleTypeGrade() {
        return vehicleTypeGrade;
    }

    public void setVehicleTypeGrade(String vehicleTypeGrade) {
        this.vehicleTypeGrade = vehicleTypeGrade;
    }

    public String getVehicleTypeBrand() {
        return vehicleTypeBrand;
    }

    public void setVehicleTypeBrand(String vehicleTypeBrand) {
        this.vehicleTypeBrand = vehicleTypeBrand;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getFlightStatus() {
        return flightStatus;
    }

    public void setFlightStatus(String flightStatus) {
        this.flightStatus = flightStatus;
    }

    public String getArriveProvinceId() {
        return arriveProvinceId;
    }

    public void setArriveProvinceId(String arriveProvinceId) {
        this.arriveProvinceId = arriveProvinceId;
    }

    public String getArriveProvinceName() {
        return arriveProvinceName;
    }

    public void setArriveProvinceName(String arriveProvinceName) {
        this.arriveProvinceName = arriveProvinceName;
    }

    public String getArriveRegionId() {
        return arriveRegionId;
    }

    public void setArriveRegionId(String arriveRegionId) {
        this.arriveRegionId = arriveRegionId;
    }

    public String getArriveRegionName() {
        return arriveRegionName;
    }

    public void setArriveRegionName(String arriveRegionName) {
        this.arriveRegionName = arriveRegionName;
    }

    public String getArriveStationName() {
        return arriveStationName;
    }

    public void setArriveStationName(String arriveStationName) {
        this.arriveStationName = arriveStationName;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * The price comes back as raw text, so any currency formatting or rounding is left to the
     * caller.
     */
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

    public String getIndexNo() {
        return indexNo;
    }

    public void setIndexNo(String indexNo) {
        this.indexNo = indexNo;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Stores any string, null included, with no check against a list of statuses.
     */
    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

}
