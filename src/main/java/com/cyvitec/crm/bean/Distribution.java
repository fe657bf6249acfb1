/*
 * Holder for a delivery order, with a getter and setter for each field: descriptive text fields,
 * an int status and a list of Commodity lines.
 */
package com.cyvitec.crm.bean;

import java.util.List;

import com.lonn.core.bean.BaseEntity;

/**
 * 配送单
 */
public class Distribution extends BaseEntity {
    private String orderCode;
    private String storeName;
    private String warehouseName;
    private String lineName;
    /**
     * Kept as text exactly as set; no date parsing happens here.
     */
    private String distributionTime;
    private String deliveryBatchName;
    private String distributionUserName;
    /**
     * Numeric code whose values have no meaning defined in this class; the default is 0.
     */
    private int status;
    /**
     * Null until set.
     */
    private List<Commodity> itemList;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getDistributionTime() {
        return distributionTime;
    }

    public void setDistributionTime(String distributionTime) {
        this.distributionTime = distributionTime;
    }

    public String getDeliveryBatchName() {
        return deliveryBatchName;
    }

    public void setDeliveryBatchName(String deliveryBatchName) {
        this.deliveryBatchName = deliveryBatchName;
    }

    public String getDistributionUserName() {
        return distributionUserName;
    }

    public void setDistributionUserName(String distributionUserName) {
        this.distributionUserName = distributionUserName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the same list object that is stored, so changes made through it affect this order.
     */
    public List<Commodity> getItemList() {
        return itemList;
    }

    public void setItemList(List<Commodity> itemList) {
        this.itemList = itemList;
    }
}
