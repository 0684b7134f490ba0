/*
 * Holds one insurance option as text fields with getter and setter pairs; each field starts as an
 * empty string and is stored and returned with no checks and no null handling. Unlike the bus
 * models, it does not implement Serializable.
 */
package com.sh.masterstation.ticket.model;

/**
 * 保险种类
 */
public class InsurTypeModel {
    String insuComp="";//保险公司
    String insuType="";//保险种类
    String insuTypeName="";//保险种类名称
    /**
     * The amount is text, so it must be parsed before use; parsing the empty default throws
     * NumberFormatException.
     */
    String insuPrice="";//保险金额
    /**
     * Has no description where it is declared; it is stored and returned unchanged.
     */
    String insuSum="";
    String insuTypeDescUrl="";//保险介绍
    /**
     * The current selection and the default selection are separate strings, and setting one never
     * changes the other.
     */
    String isSelect="";//是否已选择该保险种类
    String isDefaultSelect="";//是否默认选中

    public String getInsuComp() {
        return insuComp;
    }

    public void setInsuComp(String insuComp) {
        this.insuComp = insuComp;
    }

    public String getInsuType() {
        return insuType;
    }

    public void setInsuType(String insuType) {
        this.insuType = insuType;
    }

    public String getInsuTypeName() {
        return insuTypeName;
    }

    public void setInsuTypeName(String insuTypeName) {
        this.insuTypeName = insuTypeName;
    }

    public String getInsuPrice() {
        return insuPrice;
    }

    public void setInsuPrice(String insuPrice) {
        this.insuPrice = insuPrice;
    }

    public String getInsuSum() {
        return insuSum;
    }

    public void setInsuSum(String insuSum) {
        this.insuSum = insuSum;
    }

    public String getInsuTypeDescUrl() {
        return insuTypeDescUrl;
    }

    public void setInsuTypeDescUrl(String insuTypeDescUrl) {
        this.insuTypeDescUrl = insuTypeDescUrl;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public String getIsDefaultSelect() {
        return isDefaultSelect;
    }

    public void setIsDefaultSelect(String isDefaultSelect) {
        this.isDefaultSelect = isDefaultSelect;
    }
}
