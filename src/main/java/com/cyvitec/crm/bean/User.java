/*
 * Logged-in user as stored by AccountStore and cached by App.UserManager, together with its list
 * of Menu entries.
 */
package com.cyvitec.crm.bean;

import java.util.List;

import com.lonn.core.bean.BaseEntity;

/**
 * 服务器返回的登录用户
 */
public class User extends BaseEntity {
    private String userId;
    private String userName;
    private String pwd;
    /**
     * A flag carried with the user; nothing in this class acts on it.
     */
    private boolean rememberPwd;
    private List<Menu> menuList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public List<Menu> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<Menu> menuList) {
        this.menuList = menuList;
    }
}
