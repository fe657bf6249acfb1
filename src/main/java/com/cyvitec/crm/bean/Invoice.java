/*
 * Holder for a shipping document: an update time kept as text and its item lines.
 */
package com.cyvitec.crm.bean;

import java.util.List;

import com.lonn.core.bean.BaseEntity;

/**
 * 生产组发货单
 */
public class Invoice extends BaseEntity {
    private String updateTime;
    /**
     * Null until set, and returned by reference.
     */
    private List<InvoiceItem> dataList;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<InvoiceItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<InvoiceItem> dataList) {
        this.dataList = dataList;
    }
}
