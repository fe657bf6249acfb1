/*
 * Holder for one line of a shipping document, with the commodity's identity, its workshop and its
 * quantity, all as strings.
 */
package com.cyvitec.crm.bean;

import com.lonn.core.bean.BaseEntity;

/**
 * 发货单商品
 */
public class InvoiceItem extends BaseEntity {
    private String commodityName;
    private String commodityCode;
    private String workshopName;
    /**
     * Quantity is text, not a number, so a caller must parse it before doing arithmetic; any text
     * is stored as it is.
     */
    private String quantity;

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getCommodityCode() {
        return commodityCode;
    }

    public void setCommodityCode(String commodityCode) {
        this.commodityCode = commodityCode;
    }

    public String getWorkshopName() {
        return workshopName;
    }

    public void setWorkshopName(String workshopName) {
        this.workshopName = workshopName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
