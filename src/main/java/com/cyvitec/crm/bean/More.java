/*
 * Paging state: the current page number and whether another page follows. They default to 0 and
 * false.
 */
package com.cyvitec.crm.bean;

import com.lonn.core.bean.BaseEntity;

/**
 * 分页信息
 */
public class More extends BaseEntity {
    private int currentPage;
    private boolean hasNextPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
