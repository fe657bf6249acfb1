/*
 * Plain serialisable bean for the server's latest-version record. Every field has a getter and
 * setter pair, so it can be filled through its setters.
 */
package com.lonn.core.bean;

/**
 * 服务器返回的最新版本信息
 */
public class Version extends BaseEntity {
    // 版本号, 与安装包的versionCode比较
    private int versionCode;
    /**
     * Human-readable name only. The installed package's matching string comes from
     * ContextUtils.getVersionName.
     */
    private String versionName;
    // 安装包下载地址
    private String url;
    // 更新说明
    private String logMsg;
    // 1: 强制更新
    private int mustUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public int getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(int mustUpdate) {
        this.mustUpdate = mustUpdate;
    }
}
