/*
 * Holder for a store account: identifying text, begin and end times as strings, a delivery
 * person's name and two int status codes.
 */
package com.cyvitec.crm.bean;

import com.lonn.core.bean.BaseEntity;

/**
 * 门店账号
 */
public class Store extends BaseEntity {
    private String storeCode;
    private String storeName;
    /**
     * Begin and end times are strings; nothing here checks their format or that begin comes before
     * end.
     */
    private String beginTime;
    private String endTime;
    private String deliverymanName;
    /**
     * Two separate int codes whose values have no meaning defined in this class; both default to
     * 0.
     */
    private int storeStatus;
    private int openStatus;

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDeliverymanName() {
        return deliverymanName;
    }

    public void setDeliverymanName(String deliverymanName) {
        this.deliverymanName = deliverymanName;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }
}
