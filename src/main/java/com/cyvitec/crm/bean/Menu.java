/*
 * Holder for one home-page menu entry, with a code, a display name and an icon value, all strings.
 */
package com.cyvitec.crm.bean;

import com.lonn.core.bean.BaseEntity;

/**
 * 首页菜单
 */
public class Menu extends BaseEntity {
    private String menuCode;
    private String menuName;
    /**
     * Stored as set; nothing here turns it into an image.
     */
    private String menuIcon;

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }
}
