/*
 * Holds one bid as strings: its id, the bidder's user id, name and icon, the price and the time it
 * was added, each with a getter and setter. The price and the time stay as text, so any arithmetic
 * or ordering needs the caller to parse them first.
 */
package com.dm.facheba.bean;

/**
 * One bid on a car.
 */
public class WantBiddingBean {

    private String id;
    private String user_id;
    private String username;
    private String icon;
    private String price;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

}
