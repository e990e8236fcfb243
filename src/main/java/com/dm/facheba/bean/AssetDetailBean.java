/*
 * A plain data holder for one asset log entry: ten String fields, each with a getter and setter
 * and no checks, so any field that is never set stays null. Amounts and counts such as price and
 * number are kept as text, so any sum or comparison needs them parsed first.
 */
package com.dm.facheba.bean;

/**
 * One line of the asset log.
 */
public class AssetDetailBean {

    private String id;
    private String user_id;
    private String icon;
    private String info;
    private String type;
    /**
     * Kept as a String, so a value like "12.50" must be parsed before any arithmetic, and it may
     * be null.
     */
    private String price;
    private String rec_type;
    private String flower_id;
    private String number;
    /**
     * Kept as the raw text it was set with, with no date parsing or format applied here.
     */
    private String add_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRec_type() {
        return rec_type;
    }

    public void setRec_type(String rec_type) {
        this.rec_type = rec_type;
    }

    public String getFlower_id() {
        return flower_id;
    }

    public void setFlower_id(String flower_id) {
        this.flower_id = flower_id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

}
