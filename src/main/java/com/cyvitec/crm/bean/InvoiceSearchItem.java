/*
 * Pair of an id and a display name for one option of a search condition; both are strings and
 * default to null.
 */
package com.cyvitec.crm.bean;

import com.lonn.core.bean.BaseEntity;

/**
 * 发货单查询条件(线路组, 发货仓库, 配送批次)
 */
public class InvoiceSearchItem extends BaseEntity {
    private String id;
    private String optionName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }
}
