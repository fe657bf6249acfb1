/*
 * Holds one product line's name, code and specification together with three quantities, each
 * exposed through a plain getter and setter. Nothing here validates input or derives one value
 * from another, so whatever is set is returned unchanged.
 */
package com.cyvitec.crm.bean;

import com.lonn.core.bean.BaseEntity;

/**
 * app 端使用的商品信息
 */
public class Commodity extends BaseEntity {
    // 商品名称
    private String commodityName;
    // 商品编码
    private String commodityCode;
    // 商品规格
    private String commoditySpec;

    /**
     * Public string constant; it is not referenced anywhere inside this class.
     */
    public static final String KEY = "Bean_Commodity";

    // 差异数量
    private double  diffQuantity;
    // 订单数量
    private double  orderQuantity;
    // 实物数量
    private double  realQuantity;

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

    public String getCommoditySpec() {
        return commoditySpec;
    }

    public void setCommoditySpec(String commoditySpec) {
        this.commoditySpec = commoditySpec;
    }

    public double getDiffQuantity() {
        return diffQuantity;
    }

    public void setDiffQuantity(double diffQuantity) {
        this.diffQuantity = diffQuantity;
    }

    public double getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(double orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public double getRealQuantity() {
        return realQuantity;
    }

    public void setRealQuantity(double realQuantity) {
        this.realQuantity = realQuantity;
    }
}
