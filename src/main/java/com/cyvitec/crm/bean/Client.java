/*
 * Plain data holder for a client store record as the server returns it: six string fields, each
 * read and written through a matching getter and setter with no checks or conversion. Values
 * arrive and leave exactly as they were set.
 */
package com.cyvitec.crm.bean;

import com.lonn.core.bean.BaseEntity;

/**
 *  服务器返回的客户bean
 */

public class Client extends BaseEntity {
    private String storeLinkman;
    private String storeCode;
    private String notOrderRemark;
    /**
     * Kept as the raw string; no date parsing or validation happens in this class.
     */
    private String endTime;
    private String storeName;
    private String linkmanTel;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLinkmanTel() {
        return linkmanTel;
    }

    public void setLinkmanTel(String linkmanTel) {
        this.linkmanTel = linkmanTel;
    }

    public String getNotOrderRemark() {
        return notOrderRemark;
    }

    public void setNotOrderRemark(String notOrderRemark) {
        this.notOrderRemark = notOrderRemark;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getStoreLinkman() {
        return storeLinkman;
    }

    public void setStoreLinkman(String storeLinkman) {
        this.storeLinkman = storeLinkman;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
