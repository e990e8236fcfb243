/*
 * Holds the signed-in user's profile as strings: id, name, icon, sex, area, phone and openid, with
 * one getter and setter each. Being Serializable lets the whole object travel as a single intent
 * extra. Every field is a String, so all of them are serialized along with it. No field is checked
 * or defaulted, and each stays null until it is set.
 */
package com.dm.facheba.bean;

import java.io.Serializable;

/**
 * The signed-in user's profile. Serializable: it is handed to the nick and phone screens in the
 * intent.
 */
public class UserDataBean implements Serializable {

    private String id;
    private String username;
    private String icon;
    private String sex;
    private String area;
    private String phone;
    private String openid;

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

}
