/*
 * Holds one delivery-time choice as an id and an end time, both plain strings that are not parsed
 * or validated.
 */
package com.cyvitec.crm.bean;

import com.lonn.core.bean.BaseEntity;

/**
 * 发货单查询条件(发货时间)
 */
public class InvoiceDeliveryTime extends BaseEntity {
    private String id;
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
