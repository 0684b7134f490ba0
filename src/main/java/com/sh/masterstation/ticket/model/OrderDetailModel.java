/*
 * Holds the details of one ticket as plain text: flight, route, passenger, seat, fee and status
 * values, each with its own getter and setter. Every field starts as an empty string, and setters
 * store exactly what they receive, with no parsing, validation or cross-field checks. Prices, fees
 * and flags therefore stay in the text form they arrive in. getKidName alone turns a stored null
 * into an empty string; every other getter returns null if null was set. No method reads or
 * changes more than its own field, so calls can happen in any order.
 */
package com.sh.masterstation.ticket.model;

/**
 * 订单详情里面的航班信息
 */
public class OrderDetailModel {
    /**
     * agentAmount and the other money fields (insuAmount, insuFee, lockTicketFee, serviceFee,
     * speedTicketFee, ticketFee, ticketPrice, totalAmount) are independent strings, with no
     * arithmetic between them in this class.
     */
    String agentAmount = "";
    String bookingWay = "";
    String createDate = "";
    /**
     * createUser and createUserId are stored separately, as are operateUser and operateUserId
     * below. Nothing here keeps either pair in step, so changing one leaves the other holding its
     * old value.
     */
    String createUser = "";
    String createUserId = "";
    /**
     * districtId and districtName are another id and name pair set independently; updating the id
     * does not look up or refresh the name.
     */
    String districtId = "";
    String districtName = "";
    /**
     * Identifiers such as flightActualId and flightActualPriceId are text, so matching them is
     * String equality: "007" and "7" count as different ids.
     */
    String flightActualId = "";
    String flightActualPriceId = "";
    String flightDate = "";//航班日期
    String flightNo = "";//机场代码+航班号
    String flightTime = "";
    /**
     * The departure side is spread over province, region and station fields, each with its own id,
     * name or English name. They are filled one by one and none is derived from another, so a
     * partly filled record keeps "" in any field that was never set.
     */
    String fromProvEnName = "";
    String fromProvId = "";
    String fromProvName = "";
    String fromRegionId = "";
    String fromRegionName = "";
    String fromStationAddr = "";//出发机场
    /**
     * fromStationCode, fromStationId and fromStationPrintName are three separate station values.
     * This class never compares them, so which one a caller matches on is up to that caller.
     */
    String fromStationCode = "";
    String fromStationEnName = "";
    String fromStationId = "";
    String fromStationName = "";//出发城市
    String fromStationPrintName = "";
    /**
     * insuCount, insuFee and insuAmount are not tied together here. With a count of 2 and a fee of
     * 30, this class does not produce an amount of 60; the getters return whatever was set.
     */
    String insuAmount = "";
    String insuCount = "";
    String insuFee = "";
    String insuType = "";
    /**
     * The isEnable* values and isWithKid are strings, not booleans, so callers must test them
     * against the values the data uses. This class does not normalise case or whitespace.
     */
    String isEnableChangeTicket = "";
    String isEnableRefundTicket = "";
    String isEnableWithKid = "";
    String isWithKid = "";
    /**
     * kidName sits beside isWithKid and isEnableWithKid but is not cleared or filled when those
     * values change.
     */
    String kidName = "";
    String lockTicketFee = "";
    String memberPassengerId = "";
    /**
     * operateDate, operateSelected and the operate user fields are stored as given; nothing here
     * records a date or user when a setter runs.
     */
    String operateDate = "";
    String operateSelected = "";
    String operateUser = "";
    String operateUserId = "";
    String orderDate = "";
    /**
     * The passenger values (certificate number and type, birth date, name and sex) are held
     * exactly as received. No formatting, masking or validation happens in this class.
     */
    String passengerCertNo = "";
    String passengerCertType = "";
    /**
     * passengerCertTypeName is name text kept beside the passengerCertType code, the same pattern
     * as ticketStatus and ticketStatusName. Setting a code does not update its name.
     */
    String passengerCertTypeName = "";
    String passengerDateOfBirth = "";
    String passengerName = "";
    String passengerSex = "";
    String seatNo = "";
    String seatType = "";
    String serviceFee = "";
    String speedTicketFee = "";
    String ticketCheckinName = "";
    String ticketFee = "";
    /**
     * ticketOrderDetailId and ticketOrderId are two separate id strings. This class does not check
     * that they agree with each other or with any order object.
     */
    String ticketOrderDetailId = "";
    String ticketOrderId = "";
    String ticketPrice = "";
    /**
     * ticketStatus and ticketStatusName are stored as sent, so a change made through
     * setTicketStatus leaves ticketStatusName showing the earlier text until that is set too.
     */
    String ticketStatus = "";
    String ticketStatusName = "";
    String ticketSys = "";
    /**
     * ticketType and ticketingType are different fields despite their close names, each with its
     * own setter, so a value set through one is not visible through the other.
     */
    String ticketType = "";
    String ticketingType = "";
    String toProvEnName = "";
    String toProvId = "";
    String toProvName = "";
    String toRegionEnName = "";
    String toRegionId = "";
    String toRegionName = "";
    String toStationEnName = "";
    /**
     * totalAmount is stored, not computed. With a ticketPrice of 100 and a serviceFee of 5,
     * getTotalAmount still returns whatever was last set, not 105.
     */
    String totalAmount = "";

    /**
     * Getters return the stored String object itself; because String is immutable, callers cannot
     * change the stored value through it.
     */
    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getAgentAmount() {
        return agentAmount;
    }

    public void setAgentAmount(String agentAmount) {
        this.agentAmount = agentAmount;
    }

    public String getBookingWay() {
        return bookingWay;
    }

    public void setBookingWay(String bookingWay) {
        this.bookingWay = bookingWay;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getFlightActualId() {
        return flightActualId;
    }

    public void setFlightActualId(String flightActualId) {
        this.flightActualId = flightActualId;
    }

    public String getFlightActualPriceId() {
        return flightActualPriceId;
    }

    public void setFlightActualPriceId(String flightActualPriceId) {
        this.flightActualPriceId = flightActualPriceId;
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

    public String getFromProvEnName() {
        return fromProvEnName;
    }

    public void setFromProvEnName(String fromProvEnName) {
        this.fromProvEnName = fromProvEnName;
    }

    public String getFromProvId() {
        return fromProvId;
    }

    public void setFromProvId(String fromProvId) {
        this.fromProvId = fromProvId;
    }

    public String getFromProvName() {
        return fromProvName;
    }

    public void setFromProvName(String fromProvName) {
        this.fromProvName = fromProvName;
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

    public String getFromStationAddr() {
        return fromStationAddr;
    }

    public void setFromStationAddr(String fromStationAddr) {
        this.fromStationAddr = fromStationAddr;
    }

    public String getFromStationCode() {
        return fromStationCode;
    }

    public void setFromStationCode(String fromStationCode) {
        this.fromStationCode = fromStationCode;
    }

    public String getFromStationEnName() {
        return fromStationEnName;
    }

    public void setFromStationEnName(String fromStationEnName) {
        this.fromStationEnName = fromStationEnName;
    }

    public String getFromStationId() {
        return fromStationId;
    }

    public void setFromStationId(String fromStationId) {
        this.fromStationId = fromStationId;
    }

    public String getFromStationName() {
        return fromStationName;
    }

    public void setFromStationName(String fromStationName) {
        this.fromStationName = fromStationName;
    }

    public String getFromStationPrintName() {
        return fromStationPrintName;
    }

    public void setFromStationPrintName(String fromStationPrintName) {
        this.fromStationPrintName = fromStationPrintName;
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

    public String getInsuFee() {
        return insuFee;
    }

    public void setInsuFee(String insuFee) {
        this.insuFee = insuFee;
    }

    public String getInsuType() {
        return insuType;
    }

    public void setInsuType(String insuType) {
        this.insuType = insuType;
    }

    public String getIsEnableChangeTicket() {
        return isEnableChangeTicket;
    }

    public void setIsEnableChangeTicket(String isEnableChangeTicket) {
        this.isEnableChangeTicket = isEnableChangeTicket;
    }

    public String getIsEnableRefundTicket() {
        return isEnableRefundTicket;
    }

    public void setIsEnableRefundTicket(String isEnableRefundTicket) {
        this.isEnableRefundTicket = isEnableRefundTicket;
    }

    public String getIsEnableWithKid() {
        return isEnableWithKid;
    }

    public void setIsEnableWithKid(String isEnableWithKid) {
        this.isEnableWithKid = isEnableWithKid;
    }

    public String getIsWithKid() {
        return isWithKid;
    }

    public void setIsWithKid(String isWithKid) {
        this.isWithKid = isWithKid;
    }

    public String getLockTicketFee() {
        return lockTicketFee;
    }

    public void setLockTicketFee(String lockTicketFee) {
        this.lockTicketFee = lockTicketFee;
    }

    public String getMemberPassengerId() {
        return memberPassengerId;
    }

    public void setMemberPassengerId(String memberPassengerId) {
        this.memberPassengerId = memberPassengerId;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }

    public String getOperateSelected() {
        return operateSelected;
    }

    public void setOperateSelected(String operateSelected) {
        this.operateSelected = operateSelected;
    }

    public String getOperateUser() {
        return operateUser;
    }

    public void setOperateUser(String operateUser) {
        this.operateUser = operateUser;
    }

    public String getOperateUserId() {
        return operateUserId;
    }

    public void setOperateUserId(String operateUserId) {
        this.operateUserId = operateUserId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getPassengerCertNo() {
        return passengerCertNo;
    }

    public void setPassengerCertNo(String passengerCertNo) {
        this.passengerCertNo = passengerCertNo;
    }

    public String getPassengerCertType() {
        return passengerCertType;
    }

    public void setPassengerCertType(String passengerCertType) {
        this.passengerCertType = passengerCertType;
    }

    public String getPassengerCertTypeName() {
        return passengerCertTypeName;
    }

    public void setPassengerCertTypeName(String passengerCertTypeName) {
        this.passengerCertTypeName = passengerCertTypeName;
    }

    public String getPassengerDateOfBirth() {
        return passengerDateOfBirth;
    }

    public void setPassengerDateOfBirth(String passengerDateOfBirth) {
        this.passengerDateOfBirth = passengerDateOfBirth;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerSex() {
        return passengerSex;
    }

    public void setPassengerSex(String passengerSex) {
        this.passengerSex = passengerSex;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getSpeedTicketFee() {
        return speedTicketFee;
    }

    public void setSpeedTicketFee(String speedTicketFee) {
        this.speedTicketFee = speedTicketFee;
    }

    public String getTicketCheckinName() {
        return ticketCheckinName;
    }

    public void setTicketCheckinName(String ticketCheckinName) {
        this.ticketCheckinName = ticketCheckinName;
    }

    public String getTicketFee() {
        return ticketFee;
    }

    public void setTicketFee(String ticketFee) {
        this.ticketFee = ticketFee;
    }

    public String getTicketOrderDetailId() {
        return ticketOrderDetailId;
    }

    public void setTicketOrderDetailId(String ticketOrderDetailId) {
        this.ticketOrderDetailId = ticketOrderDetailId;
    }

    public String getTicketOrderId() {
        return ticketOrderId;
    }

    public void setTicketOrderId(String ticketOrderId) {
        this.ticketOrderId = ticketOrderId;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    /**
     * There is no check for a positive or numeric price; any text, including null, is stored.
     */
    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTicketStatusName() {
        return ticketStatusName;
    }

    public void setTicketStatusName(String ticketStatusName) {
        this.ticketStatusName = ticketStatusName;
    }

    public String getTicketSys() {
        return ticketSys;
    }

    public void setTicketSys(String ticketSys) {
        this.ticketSys = ticketSys;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getTicketingType() {
        return ticketingType;
    }

    public void setTicketingType(String ticketingType) {
        this.ticketingType = ticketingType;
    }

    public String getToProvEnName() {
        return toProvEnName;
    }

    public void setToProvEnName(String toProvEnName) {
        this.toProvEnName = toProvEnName;
    }

    public String getToProvId() {
        return toProvId;
    }

    public void setToProvId(String toProvId) {
        this.toProvId = toProvId;
    }

    public String getToProvName() {
        return toProvName;
    }

    public void setToProvName(String toProvName) {
        this.toProvName = toProvName;
    }

    public String getToRegionEnName() {
        return toRegionEnName;
    }

    public void setToRegionEnName(String toRegionEnName) {
        this.toRegionEnName = toRegionEnName;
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

    public String getToStationEnName() {
        return toStationEnName;
    }

    public void setToStationEnName(String toStationEnName) {
        this.toStationEnName = toStationEnName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Returns "" in place of null, for example after setKidName(null); any other stored value,
     * including text made only of spaces, comes back unchanged.
     */
    public String getKidName() {
        return kidName == null ? "":kidName;
    }

    /**
     * Accepts null, because only the getter masks it; code that reads the field directly within
     * the package still sees null.
     */
    public void setKidName(String kidName) {
        this.kidName = kidName;
    }
}
