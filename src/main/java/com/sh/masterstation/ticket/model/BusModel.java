/*
 * Holds one bus schedule's data for the newer ticket format as text fields, each starting as an
 * empty string and read or replaced through a getter and setter pair. No setter checks or converts
 * its argument, so prices, counts, distances and flags come back exactly as the caller stored
 * them. Only getLineTime, getVhclContAttr and getVhclModel turn a stored null into an empty
 * string; every other getter hands back null if its setter was given null. The class is
 * Serializable but declares no serialVersionUID, so Java computes the stream version id from the
 * class shape, and adding, removing or retyping a field changes it.
 */
package com.sh.masterstation.ticket.model;

import java.io.Serializable;

/**
 * 新版汽车票
 */
public class BusModel  implements Serializable {
    /**
     * The fields have package access, so other classes in this package can read or write them
     * directly. Doing so skips the getters, including the null-to-empty handling that three of
     * them apply.
     */
    String ticketSys="";//票种系统标识
    /**
     * The id is stored as text with no format check, so two ids match only if their strings are
     * exactly equal, spaces and leading zeros included.
     */
    String flightActualPriceId="";//实时票价id

    String flightNo = "";// 班次编号/车次编号

    /**
     * Date and time are kept in two separate strings and never parsed here. Any code that needs a
     * point in time must combine and parse both itself.
     */
    String flightDate = "";// 班次日期

    String flightTime = "";// 班次时间

    String fromProvName = "";// 始发地省份

    String fromProvEnName = "";// 始发地省份英文名

    /**
     * The region ids sit beside the display names but are set separately, so nothing here keeps an
     * id and its name in agreement.
     */
    String fromRegionId = "";// 市级城市编码

    String fromRegionName = "";// 始发市级城市

    String fromRegionEnName = "";// 始发市级城市英文名

    String fromStationName = "";// 始发站名称

    String fromStationAddr = "";// 始发站地址

    String toProvName = "";// 目的地省份

    String toProvEnName = "";// 目的地省份英文名

    String toRegionId = "";// 目的地区域编码

    String toRegionName = "";// 目的地市级城市

    String toRegionEnName = "";// 目的地市级城市英文名

    String toStationName = "";// 目的地站名称

    String toStationEnName = "";// 目的地站英文名称

    String toStationAddr = "";// 目的地站地址

    /**
     * Prices are text, so callers must parse them before doing arithmetic. An untouched model
     * still holds the empty default, and Double.parseDouble("") throws NumberFormatException
     * rather than returning zero.
     */
    String price = "";// 票价

    String halfPrice = "";// 半价票

    String lineMileage = "";// 路程里程

    String lineTime = "";// 线路时间

    /**
     * Flags such as this one are strings, not booleans, and this class fixes no set of allowed
     * values; the caller decides what each value means.
     */
    String isEnd = "";// 是否终点

    String seatType = "";// 座位类型

    /**
     * The seat counts are text as well. Integer.parseInt on the empty default throws, so a model
     * that was never filled needs a check before it is counted.
     */
    String remainCount = "";// 余票数量

    String remainKidCount = "";// 儿童余票数量

    String lineType = "";// 线路类型

    String lineLevel = "";// 线路级别

    String vhclLevel = "";// 车辆级别

    String vhclAttrType = "";// 车辆属性类型

    String isEnableRefundTicket = "";// 是否支持退票

    String isEnableChangeTicket = "";// 是否支持改签

    String isEnableSelectSeat = "";// 是否支持选座

    String vhclContAttr = "";// 线路属性

    String vhclModel = "";// 车型

    /**
     * Returns the field exactly as stored, which is null if setTicketSys was passed null; there is
     * no fallback to an empty string here.
     */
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

    /**
     * Converts null to "" only when the value is read. For example, after setLineTime(null) the
     * field itself stays null, this getter returns "", and code in the same package that reads
     * lineTime directly still sees null.
     */
    public String getLineTime() {
        return lineTime==null?"":lineTime;
    }

    /**
     * Stores the argument unchanged, null included, because the null check happens only in
     * getLineTime.
     */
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

    public String getIsEnableSelectSeat() {
        return isEnableSelectSeat;
    }

    public void setIsEnableSelectSeat(String isEnableSelectSeat) {
        this.isEnableSelectSeat = isEnableSelectSeat;
    }

    /**
     * Like getLineTime, this getter returns "" when the field is null and otherwise returns the
     * stored string.
     */
    public String getVhclContAttr() {
        return vhclContAttr==null?"":vhclContAttr;
    }

    public void setVhclContAttr(String vhclContAttr) {
        this.vhclContAttr = vhclContAttr;
    }

    /**
     * The null check here works the same way as in getVhclContAttr. Callers can therefore append
     * or compare the result without first testing it for null.
     */
    public String getVhclModel() {
        return vhclModel==null?"":vhclModel;
    }

    /**
     * Accepts null without complaint, and getVhclModel later reports that null as "".
     */
    public void setVhclModel(String vhclModel) {
        this.vhclModel = vhclModel;
    }
}
