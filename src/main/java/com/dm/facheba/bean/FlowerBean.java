/*
 * Data holder of seven String fields with getters and setters and no logic, and unset fields stay
 * null. talk_id and user_id are separate from this record's own id. The count num is text, so
 * totalling several gifts needs each num parsed first, e.g. "3" and "2" give 5.
 */
package com.dm.facheba.bean;

/**
 * A flower gift to a say post.
 */
public class FlowerBean {

    private String id;
    private String talk_id;
    private String user_id;
    private String username;
    private String icon;
    private String num;
    private String add_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTalk_id() {
        return talk_id;
    }

    public void setTalk_id(String talk_id) {
        this.talk_id = talk_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

}
