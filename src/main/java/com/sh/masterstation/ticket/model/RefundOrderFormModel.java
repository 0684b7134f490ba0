/*
 * Holds the details of one ticket refund as plain strings: whether the order can be refunded, the
 * quoted fee rate, the per-ticket fee, the count and the totals, the fee actually charged, the
 * times involved, and the order and payment numbers it belongs to. Each field starts as an empty
 * string and is read and written only through its getter and setter pair. Nothing here parses,
 * checks or derives a value, so whatever fills the form decides every value's format. The quoted
 * refund fields and the actual (实扣) fields are set separately, and nothing keeps them in step.
 */
package com.sh.masterstation.ticket.model;

/**
 * No field is final and no method is synchronized, so an instance shared between threads needs
 * outside locking.
 */
public class RefundOrderFormModel {
    /**
     * The flag is text, not a boolean, so it must be compared as a string; the empty default is
     * neither "true" nor "false".
     */
    String canRefund = "";//是否可退票： true：可退票，false：不可退票
    String orderRecId = "";// 订单唯一编号
    /**
     * Every amount here and below is text. A caller that needs arithmetic must parse it and decide
     * what an empty string means; for example, working out "10.00" from 2 tickets at "5.00" each
     * is the caller's job, not this class's.
     */
    String refundPiaoSingleFee = "";//退票单价费用，单位：人民币元
    String refundPiaoCount = "";//退票数量
    String refundPiaoFeeAmount = "";//退票费总额
    String refundFeeFactor = "";//退票费率    
    String refundTimeStr = "";//距离开车时间提示
    String refundTime = "";//退票时间
    /**
     * The four actual values that start here may differ from the quoted ones above, and each is
     * stored as given, so neither set is ever recomputed from the other.
     */
    String actualRefundFeeFactor = "";//实扣费率
    String actualRefundPiaoSingleFee = "";//实扣退票费
    String actualRefundPiaoCount = "";//实扣退票数量
    String actualRefundPiaoFeeAmount = "";//实扣退票费总额
    String refundMemberId = "";//退票人
    String refundRequestTimeStr = "";//退票提交时间提示
    String refundRequestTime = "";//退票提交时间
    /**
     * The type and the two dates that follow are independent strings; nothing checks that
     * refundTime1 comes before refundTime2, or that both are set together.
     */
    String refundTimeType = "";//退票时间段
    String refundTime1 = "";//退票开始日期
    String refundTime2 = "";//退票结束日期
    String refundAmount = "";//总金额
    String actualRefundAmount = "";//实际金额
    String batchNo = "";//系统订单号
    /**
     * Like the other amounts, it is stored and returned as exactly the text that was set, with no
     * unit fixed by this class.
     */
    String orderAmount = "";
    String overrideBatchNo = "";//原系统订单号
    String thirdPayOrderNo = "";//第三方支付订单号
    String refundPerson = "";//退票操作人
    String orderRecForm = "";//订单去向
    /**
     * This pair is separate from refundTimeStr and refundTime above even though the notes match,
     * so setting one pair leaves the other pair at its own value.
     */
    String refundTicketTimeStr = "";//距离开车时间提示
    String refundTicketTime = "";//退票时间


    /**
     * Getters return the stored reference as is: the empty default until a setter runs, and null
     * if a setter was given null.
     */
    public String getCanRefund() {
        return canRefund;
    }

    /**
     * This setter and all the ones below assign the argument without trimming, null checks or
     * validation.
     */
    public void setCanRefund(String canRefund) {
        this.canRefund = canRefund;
    }

    public String getOrderRecId() {
        return orderRecId;
    }

    public void setOrderRecId(String orderRecId) {
        this.orderRecId = orderRecId;
    }

    public String getRefundPiaoSingleFee() {
        return refundPiaoSingleFee;
    }

    public void setRefundPiaoSingleFee(String refundPiaoSingleFee) {
        this.refundPiaoSingleFee = refundPiaoSingleFee;
    }

    public String getRefundPiaoCount() {
        return refundPiaoCount;
    }

    public void setRefundPiaoCount(String refundPiaoCount) {
        this.refundPiaoCount = refundPiaoCount;
    }

    public String getRefundPiaoFeeAmount() {
        return refundPiaoFeeAmount;
    }

    public void setRefundPiaoFeeAmount(String refundPiaoFeeAmount) {
        this.refundPiaoFeeAmount = refundPiaoFeeAmount;
    }

    public String getRefundFeeFactor() {
        return refundFeeFactor;
    }

    public void setRefundFeeFactor(String refundFeeFactor) {
        this.refundFeeFactor = refundFeeFactor;
    }

    public String getRefundTimeStr() {
        return refundTimeStr;
    }

    public void setRefundTimeStr(String refundTimeStr) {
        this.refundTimeStr = refundTimeStr;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getActualRefundFeeFactor() {
        return actualRefundFeeFactor;
    }

    public void setActualRefundFeeFactor(String actualRefundFeeFactor) {
        this.actualRefundFeeFactor = actualRefundFeeFactor;
    }

    public String getActualRefundPiaoSingleFee() {
        return actualRefundPiaoSingleFee;
    }

    public void setActualRefundPiaoSingleFee(String actualRefundPiaoSingleFee) {
        this.actualRefundPiaoSingleFee = actualRefundPiaoSingleFee;
    }

    public String getActualRefundPiaoCount() {
        return actualRefundPiaoCount;
    }

    public void setActualRefundPiaoCount(String actualRefundPiaoCount) {
        this.actualRefundPiaoCount = actualRefundPiaoCount;
    }

    public String getActualRefundPiaoFeeAmount() {
        return actualRefundPiaoFeeAmount;
    }

    public void setActualRefundPiaoFeeAmount(String actualRefundPiaoFeeAmount) {
        this.actualRefundPiaoFeeAmount = actualRefundPiaoFeeAmount;
    }

    public String getRefundMemberId() {
        return refundMemberId;
    }

    public void setRefundMemberId(String refundMemberId) {
        this.refundMemberId = refundMemberId;
    }

    public String getRefundRequestTimeStr() {
        return refundRequestTimeStr;
    }

    public void setRefundRequestTimeStr(String refundRequestTimeStr) {
        this.refundRequestTimeStr = refundRequestTimeStr;
    }

    public String getRefundRequestTime() {
        return refundRequestTime;
    }

    public void setRefundRequestTime(String refundRequestTime) {
        this.refundRequestTime = refundRequestTime;
    }

    public String getRefundTimeType() {
        return refundTimeType;
    }

    public void setRefundTimeType(String refundTimeType) {
        this.refundTimeType = refundTimeType;
    }

    public String getRefundTime1() {
        return refundTime1;
    }

    public void setRefundTime1(String refundTime1) {
        this.refundTime1 = refundTime1;
    }

    public String getRefundTime2() {
        return refundTime2;
    }

    public void setRefundTime2(String refundTime2) {
        this.refundTime2 = refundTime2;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getActualRefundAmount() {
        return actualRefundAmount;
    }

    public void setActualRefundAmount(String actualRefundAmount) {
        this.actualRefundAmount = actualRefundAmount;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOverrideBatchNo() {
        return overrideBatchNo;
    }

    public void setOverrideBatchNo(String overrideBatchNo) {
        this.overrideBatchNo = overrideBatchNo;
    }

    public String getThirdPayOrderNo() {
        return thirdPayOrderNo;
    }

    public void setThirdPayOrderNo(String thirdPayOrderNo) {
        this.thirdPayOrderNo = thirdPayOrderNo;
    }

    public String getRefundPerson() {
        return refundPerson;
    }

    public void setRefundPerson(String refundPerson) {
        this.refundPerson = refundPerson;
    }

    public String getOrderRecForm() {
        return orderRecForm;
    }

    public void setOrderRecForm(String orderRecForm) {
        this.orderRecForm = orderRecForm;
    }

    public String getRefundTicketTimeStr() {
        return refundTicketTimeStr;
    }

    public void setRefundTicketTimeStr(String refundTicketTimeStr) {
        this.refundTicketTimeStr = refundTicketTimeStr;
    }

    public String getRefundTicketTime() {
        return refundTicketTime;
    }

    public void setRefundTicketTime(String refundTicketTime) {
        this.refundTicketTime = refundTicketTime;
    }
}
