/*
 * Holds an order record as plain text values and, when the raw detail text is set, splits it into
 * separate flight fields. Every field starts as an empty string, so a new instance returns ""
 * rather than null until a setter stores something else. setOrderDetailInfo is the one setter with
 * side effects: it keeps the raw text and refreshes nine derived fields, looking up each key
 * through JsonUtils.getValue. The derived fields also have their own setters, so the last call
 * wins. A later setOrderDetailInfo replaces values that were set one by one, and a later single
 * setter is not written back into the raw text.
 */
package com.sh.masterstation.ticket.model;

import com.sh.masterstation.ticket.util.JsonUtils;

public class MyOrderModel {
    /**
     * Amounts, counts and the isEnable* values are kept as the text they arrive in. Nothing here
     * parses, checks or totals them, so orderAmount is not worked out from ticketAmount,
     * insuAmount or the fee fields.
     */
    String createDate = "";//下单时间
    String insuAmount = "";
    String insuCount = "";
    String isEnableCancelTicket = "";
    String isEnableDoDetail = "";
    String isEnablePay = "";
    String kidCount = "";
    String lockTicketFeeAmount = "";
    String orderAmount = "";
    String orderDate = "";
    /**
     * The fields have package access, so code in the same package can assign orderDetailInfo
     * directly. That skips setOrderDetailInfo, and the nine derived fields below keep their
     * previous values.
     */
    String orderDetailInfo = "";
    String orderTime = "";//下单时间
    String serviceFeeAmount = "";
    String speedTicketFeeAmount = "";
    String terminalType = "";
    String ticketAmount = "";
    String ticketCount = "";
    String ticketFullCount = "";
    String ticketHalfCount = "";
    String ticketOrderId = "";//订单号
    String ticketOrderStatus = "";
    String ticketOrderStatusName = "";
    String payExpiryTime = "";//倒计时
    //orderDetailInfo字段的数据
    String flightPriceId = "";
    String fromStation = "";//出发站
    String toStation = "";//终点站
    String flightDate = "";//航班日期
    String flightTime = "";//航班时间
    String checkIn = "";//有无托运
    String lineMileage = "";//里程数
    /**
     * Holds the single text value that getValue returns for this key; it is not split per
     * passenger here.
     */
    String passengerInfo = "";//乘客信息
    String aboardAddr = "";//登机地点



    /**
     * Returns the raw text last given to setOrderDetailInfo, not text rebuilt from the derived
     * fields, so later single-field setters do not show up here.
     */
    public String getOrderDetailInfo() {
        return orderDetailInfo;
    }

    /**
     * Stores the raw text, then overwrites all nine derived fields, each through its own
     * JsonUtils.getValue lookup on the same input; what a missing key or a null input gives
     * depends on that method. For example, an earlier setFlightDate("x") is lost even if the new
     * text has no flightDate key, because flightDate is reassigned anyway.
     */
    public void setOrderDetailInfo(String orderDetailInfo) {
        this.orderDetailInfo = orderDetailInfo;
        // The lookups run one after another with no rollback. If one of them throws,
        // orderDetailInfo and the fields already assigned hold new values while the rest keep
        // their old ones.
        flightPriceId = JsonUtils.getValue(orderDetailInfo,"flightPriceId");
        fromStation = JsonUtils.getValue(orderDetailInfo,"fromStation");
        toStation = JsonUtils.getValue(orderDetailInfo,"toStation");
        flightDate = JsonUtils.getValue(orderDetailInfo,"flightDate");
        flightTime = JsonUtils.getValue(orderDetailInfo,"flightTime");
        checkIn = JsonUtils.getValue(orderDetailInfo,"checkIn");
        lineMileage = JsonUtils.getValue(orderDetailInfo,"lineMileage");
        passengerInfo = JsonUtils.getValue(orderDetailInfo,"passengerInfo");
        aboardAddr = JsonUtils.getValue(orderDetailInfo,"aboardAddr");
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getInsuAmount() {
        return insuAmount;
    }

    public void setInsuAmount(String insuAmount) {
        this.insuAmount = insuAmount;
    }

    public String getInsuCount() {
        return insuCount;
    }

    public void setInsuCount(String insuCount) {
        this.insuCount = insuCount;
    }

    public String getIsEnableCancelTicket() {
        return isEnableCancelTicket;
    }

    public void setIsEnableCancelTicket(String isEnableCancelTicket) {
        this.isEnableCancelTicket = isEnableCancelTicket;
    }

    public String getIsEnableDoDetail() {
        return isEnableDoDetail;
    }

    public void setIsEnableDoDetail(String isEnableDoDetail) {
        this.isEnableDoDetail = isEnableDoDetail;
    }

    public String getIsEnablePay() {
        return isEnablePay;
    }

    public void setIsEnablePay(String isEnablePay) {
        this.isEnablePay = isEnablePay;
    }

    public String getKidCount() {
        return kidCount;
    }

    public void setKidCount(String kidCount) {
        this.kidCount = kidCount;
    }

    public String getLockTicketFeeAmount() {
        return lockTicketFeeAmount;
    }

    public void setLockTicketFeeAmount(String lockTicketFeeAmount) {
        this.lockTicketFeeAmount = lockTicketFeeAmount;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getServiceFeeAmount() {
        return serviceFeeAmount;
    }

    public void setServiceFeeAmount(String serviceFeeAmount) {
        this.serviceFeeAmount = serviceFeeAmount;
    }

    public String getSpeedTicketFeeAmount() {
        return speedTicketFeeAmount;
    }

    public void setSpeedTicketFeeAmount(String speedTicketFeeAmount) {
        this.speedTicketFeeAmount = speedTicketFeeAmount;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getTicketAmount() {
        return ticketAmount;
    }

    public void setTicketAmount(String ticketAmount) {
        this.ticketAmount = ticketAmount;
    }

    public String getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(String ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getTicketFullCount() {
        return ticketFullCount;
    }

    public void setTicketFullCount(String ticketFullCount) {
        this.ticketFullCount = ticketFullCount;
    }

    public String getTicketHalfCount() {
        return ticketHalfCount;
    }

    public void setTicketHalfCount(String ticketHalfCount) {
        this.ticketHalfCount = ticketHalfCount;
    }

    public String getTicketOrderId() {
        return ticketOrderId;
    }

    public void setTicketOrderId(String ticketOrderId) {
        this.ticketOrderId = ticketOrderId;
    }

    public String getTicketOrderStatus() {
        return ticketOrderStatus;
    }

    public void setTicketOrderStatus(String ticketOrderStatus) {
        this.ticketOrderStatus = ticketOrderStatus;
    }

    public String getTicketOrderStatusName() {
        return ticketOrderStatusName;
    }

    public void setTicketOrderStatusName(String ticketOrderStatusName) {
        this.ticketOrderStatusName = ticketOrderStatusName;
    }

    public String getFlightPriceId() {
        return flightPriceId;
    }

    /**
     * Setters for the derived fields change only their own field. orderDetailInfo keeps its old
     * text, and the next setOrderDetailInfo call overwrites the value.
     */
    public void setFlightPriceId(String flightPriceId) {
        this.flightPriceId = flightPriceId;
    }

    public String getFromStation() {
        return fromStation;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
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

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(String checkIn) {
        this.checkIn = checkIn;
    }

    public String getLineMileage() {
        return lineMileage;
    }

    public void setLineMileage(String lineMileage) {
        this.lineMileage = lineMileage;
    }

    public String getPassengerInfo() {
        return passengerInfo;
    }

    public void setPassengerInfo(String passengerInfo) {
        this.passengerInfo = passengerInfo;
    }

    public String getAboardAddr() {
        return aboardAddr;
    }

    public void setAboardAddr(String aboardAddr) {
        this.aboardAddr = aboardAddr;
    }

    /**
     * This is the only getter in the class that turns a stored null into ""; every other getter
     * returns null if null was set.
     */
    public String getPayExpiryTime() {
        return payExpiryTime == null ? "" : payExpiryTime;
    }

    /**
     * Accepts null, because the masking happens only on read; direct field access within the
     * package can still see null.
     */
    public void setPayExpiryTime(String payExpiryTime) {
        this.payExpiryTime = payExpiryTime;
    }
}
