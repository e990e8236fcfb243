/*
 * Four String fields with getters and setters and no logic. exist is a String, so the
 * followed-back check compares text, e.g. "1".equals(getExist()), which stays false when exist is
 * null.
 */
package com.dm.facheba.bean;

/**
 * A followed user (or a fan, whose exist is "1" when followed back).
 */
public class AttentionBean {

    private String id;
    private String username;
    private String icon;
    private String exist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

}
