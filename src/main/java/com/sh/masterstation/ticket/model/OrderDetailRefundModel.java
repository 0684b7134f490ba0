/*
 * Holds one ticket order line as flat text properties: trip, origin and destination, adult and
 * optional child passenger, seat, and the sale, insurance, fee and refund amounts. Every field
 * starts as an empty string. The accessors only copy values in and out, with no parsing,
 * validation or cross-field checks. So amounts, dates, statuses and flags all travel as text, and
 * any conversion or consistency check belongs to the code that reads or fills the record.
 */
package com.sh.masterstation.ticket.model;

/**
 * Declares no constructor, equals, hashCode or toString, so instances come from the default
 * constructor and compare by identity.
 */
public class OrderDetailRefundModel {
    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * directly without the accessors. Because of the "" defaults, an unset value reads as empty
     * text rather than null.
     */
    String
            feeAmount = "",// 手续费
            agentAmount = "",// 代理人金额
            bookingWay = "",// 订票方式
            createDate = "",// 创建时间
            createUser = "",// 创建人
            createUserId = "",// 创建人Id
            districtId = "",// 一级防区id
            districtName = "",// 一级防区名称
            feeRate = "",// 服务费率
            flightActualId = "",// 航程id
            flightActualPriceId = "",// 航程价格 id
            flightDate = "",// 出行日期
            flightNo = "",// 车次号
            flightTime = "",// 车次发车时间
            fromProvEnName = "",//始发省英文名称
            fromProvId = "",// 始发省id
            fromProvName = "",// 始发省名称
            fromRegionId = "",// 始发区域id
            fromRegionName = "",// 始发区域名称
            fromStationAddr = "",// 始发站地址
            fromStationCode = "",// 始发站站码
            fromStationEnName = "",// 始发站英文站名
            fromStationId = "",// 始发站id
            fromStationName = "",// 始发站台站名
            fromStationPrintName = "",// 始发站打印站名
            insuAmount = "",// 保险总金额
            insuCount = "" ,// 保险数量
            insuFee = "",// 保险费用
            insuType = "",// 保险类型
            isWithKid = "",// 是否携带儿童票
            lockTicketFee = "",// 锁票费
            memberId = "",// 订票人会员 id
            memberPassengerId = "",// 订票人乘客id
            netTicketId = "",// 网络车票id
            operateDate = "",// 操作时间
            operateUser = "",// 操作人
            operateUserId = "",// 操作人Id
            orderDate = "",// 订票日期
            passengerCertNo = "",// 成人证件号
            passengerCertType = "",// 成人证件类型
            passengerCertTypeName = "",// 成人证件类型名称
            passengerDateOfBirth = "",// 成人出生日期
            passengerName = "",// 成人乘客名称
            realOrderAmount = "",// 实际支付金额
            refundAmount = "",// 退款金额
            refundTicketAmount = "",// 退票费
            regions = "",// 区域
            seatNo = "",// 座位号
            seatType = "",// 坐席类型
            serviceFee = "",// 服务费
            speedTicketFee = "",// 快速出票费
            ticketCheckinName = "",// 检票口名称
            ticketFee = "",// 售票价
            ticketId = "",// 车票id
            ticketNo = "",// 车票号
            ticketOrderDetailId = "",// 销售订单明细id
            ticketOrderId = "",// 销售订单id
            ticketPrice = "",// 车票价格
            ticketStatus = "",// 车票状态
            ticketStatusName = "",// 车票状态名称
            ticketSys = "",// 售票系统
            ticketType = "",// 车票类型
            ticketingType = "",// 车票销售渠道
            toProvEnName = "",//到站省英文名称
            toProvId = "",// 到达省id
            toProvName = "",// 到达省名称
            toRegionEnName = "",// 到站区域英文名称
            toRegionId = "",// 到达区域id
            toRegionName = "",// 到达区域名称
            toStationAddr = "",// 到站站地址
            toStationCode = "",// 到达站站码
            toStationEnName = "",// 到站英文站名
            toStationId = "",// 到达站id
            toStationName = "",// 到达站台站名
            totalAmount = "",// 车票总金额
            kidCertNo = "",// 儿童证件号
            kidCertType = "",// 儿童证件类型
            kidName = "";// 儿童乘客名称

    /**
     * The child passenger fields are filled independently of the adult fields, and nothing here
     * ties them to isWithKid, so an empty kidName is the only sign in this class that no child was
     * recorded.
     */
    public String getKidCertNo() {
        return kidCertNo;
    }

    /**
     * Stores the argument as given; passing null replaces the empty default, after which the
     * getter returns null instead of "".
     */
    public void setKidCertNo(String kidCertNo) {
        this.kidCertNo = kidCertNo;
    }

    public String getKidCertType() {
        return kidCertType;
    }

    public void setKidCertType(String kidCertType) {
        this.kidCertType = kidCertType;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    /**
     * Amounts here are text, so "" (never set) and "0" are different values, and any sum or
     * comparison needs the reader to parse them first.
     */
    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    /**
     * Kept apart from feeAmount and serviceFee; none of these values is derived from another
     * inside this class.
     */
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

    /**
     * The rate is text with no scale fixed here, and nothing converts it or checks it against
     * feeAmount or serviceFee.
     */
    public String getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    /**
     * This trip id and flightActualPriceId are stored separately, with no check that the price
     * record belongs to the trip.
     */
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

    /**
     * Date and time of departure are separate strings with no format enforced, so combining or
     * ordering them is left to the reader.
     */
    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getFlightTime() {
        return flightTime;
    }

    public void setFlightTime(String flightTime) {
        this.flightTime = flightTime;
    }

    /**
     * The from* and to* groups do not mirror each other exactly: there is toRegionEnName but no
     * fromRegionEnName, and fromStationPrintName has no to* counterpart.
     */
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

    /**
     * Station code, id, name, English name and print name are independent strings, so setting one
     * never refreshes the others.
     */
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

    /**
     * insuAmount, insuCount and insuFee are set independently, and nothing recomputes the total
     * from count and fee, so they agree only if the caller sets them consistently.
     */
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

    /**
     * The flag is held as a string rather than a boolean, and the values it may take are not
     * defined in this class.
     */
    public String getIsWithKid() {
        return isWithKid;
    }

    public void setIsWithKid(String isWithKid) {
        this.isWithKid = isWithKid;
    }

    /**
     * lockTicketFee and speedTicketFee are separate fees, and neither one feeds into totalAmount
     * here.
     */
    public String getLockTicketFee() {
        return lockTicketFee;
    }

    public void setLockTicketFee(String lockTicketFee) {
        this.lockTicketFee = lockTicketFee;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberPassengerId() {
        return memberPassengerId;
    }

    public void setMemberPassengerId(String memberPassengerId) {
        this.memberPassengerId = memberPassengerId;
    }

    public String getNetTicketId() {
        return netTicketId;
    }

    public void setNetTicketId(String netTicketId) {
        this.netTicketId = netTicketId;
    }

    /**
     * The operate* fields are separate from the create* fields, so recording a later action leaves
     * the creator values unchanged.
     */
    public String getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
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

    /**
     * The certificate type code and passengerCertTypeName are stored separately, and setting one
     * does not update the other.
     */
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

    /**
     * The birth date is text with no format or range checked.
     */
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

    /**
     * No relation among realOrderAmount, refundAmount and refundTicketAmount is computed or
     * checked here; each returns exactly what was last set.
     */
    public String getRealOrderAmount() {
        return realOrderAmount;
    }

    public void setRealOrderAmount(String realOrderAmount) {
        this.realOrderAmount = realOrderAmount;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getRefundTicketAmount() {
        return refundTicketAmount;
    }

    public void setRefundTicketAmount(String refundTicketAmount) {
        this.refundTicketAmount = refundTicketAmount;
    }

    /**
     * This is a single unstructured string, unlike the split from/to region id and name fields.
     */
    public String getRegions() {
        return regions;
    }

    public void setRegions(String regions) {
        this.regions = regions;
    }

    /**
     * The seat number and seat type are independent text values.
     */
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

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    /**
     * Both the detail id and ticketOrderId are plain text, with no check that the detail belongs
     * to that order.
     */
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

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    /**
     * The status code and ticketStatusName form a pair kept separately, so a caller changing the
     * status must also set the name for the two to match.
     */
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

    /**
     * The ticket type, ticketingType and ticketSys are unrelated free-text fields here, and none
     * is restricted to a known set.
     */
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

    public String getToStationAddr() {
        return toStationAddr;
    }

    public void setToStationAddr(String toStationAddr) {
        this.toStationAddr = toStationAddr;
    }

    public String getToStationCode() {
        return toStationCode;
    }

    public void setToStationCode(String toStationCode) {
        this.toStationCode = toStationCode;
    }

    public String getToStationEnName() {
        return toStationEnName;
    }

    public void setToStationEnName(String toStationEnName) {
        this.toStationEnName = toStationEnName;
    }

    public String getToStationId() {
        return toStationId;
    }

    public void setToStationId(String toStationId) {
        this.toStationId = toStationId;
    }

    public String getToStationName() {
        return toStationName;
    }

    public void setToStationName(String toStationName) {
        this.toStationName = toStationName;
    }

    /**
     * The total is not derived from ticketPrice, the fees or the insurance; it changes only when
     * this setter is called.
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
