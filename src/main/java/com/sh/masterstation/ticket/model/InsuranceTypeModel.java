/*
 * Holds one insurance option with fully spelled insurance-prefixed fields, an order tip, an
 * agreement name and separate PC and H5 introduction fields, but, unlike InsurTypeModel, no
 * default-selection field. Every field is text, starts as an empty string and passes through its
 * getter and setter unchanged, null included. The class does not implement Serializable.
 */
package com.sh.masterstation.ticket.model;

/**
 * 保险种类
 */
public class InsuranceTypeModel {
    String insuranceType="";//保险种类
    String insuranceComp="";//保险公司
    /**
     * The order tip is plain text, and this class neither formats nor shortens it.
     */
    String insuranceOrderTip="";//保险下单提示
    String insuranceTypeName="";//保险种类名称
    /**
     * The price is kept as a string, so callers must parse it before totalling an order; the empty
     * default cannot be parsed as a number.
     */
    String insurancePrice="";//保险金额
    String insuranceAgreementName="";//保险协议名称
    /**
     * The PC and H5 introduction fields are independent, so setting one leaves the other empty on
     * a fresh object.
     */
    String insuranceTypeWebUrl="";//保险介绍（pc）
    /**
     * The accessor names match this field name exactly, so any code that looks the value up by
     * property name must use insuranceTypeH5Ur.
     */
    String insuranceTypeH5Ur="";//保险介绍（h5）
    /**
     * The selection flag is text rather than boolean, and this class does not define which values
     * count as selected.
     */
    String select="";//是否已选择该保险种类

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public String getInsuranceTypeName() {
        return insuranceTypeName;
    }

    public void setInsuranceTypeName(String insuranceTypeName) {
        this.insuranceTypeName = insuranceTypeName;
    }

    public String getInsuranceComp() {
        return insuranceComp;
    }

    public void setInsuranceComp(String insuranceComp) {
        this.insuranceComp = insuranceComp;
    }

    public String getInsuranceOrderTip() {
        return insuranceOrderTip;
    }

    public void setInsuranceOrderTip(String insuranceOrderTip) {
        this.insuranceOrderTip = insuranceOrderTip;
    }

    public String getInsurancePrice() {
        return insurancePrice;
    }

    public void setInsurancePrice(String insurancePrice) {
        this.insurancePrice = insurancePrice;
    }

    public String getInsuranceAgreementName() {
        return insuranceAgreementName;
    }

    public void setInsuranceAgreementName(String insuranceAgreementName) {
        this.insuranceAgreementName = insuranceAgreementName;
    }

    public String getInsuranceTypeWebUrl() {
        return insuranceTypeWebUrl;
    }

    public void setInsuranceTypeWebUrl(String insuranceTypeWebUrl) {
        this.insuranceTypeWebUrl = insuranceTypeWebUrl;
    }

    public String getInsuranceTypeH5Ur() {
        return insuranceTypeH5Ur;
    }

    public void setInsuranceTypeH5Ur(String insuranceTypeH5Ur) {
        this.insuranceTypeH5Ur = insuranceTypeH5Ur;
    }

    public String getSelect() {
        return select;
    }

    /**
     * Stores the given string with no check, null included, and getSelect returns it the same way.
     */
    public void setSelect(String select) {
        this.select = select;
    }
}
