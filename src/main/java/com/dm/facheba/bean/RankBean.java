/*
 * Five String fields with getters and setters and no logic. sales and order are text, so ranking
 * by them needs parsing first; compared as strings, "12" sorts before "9".
 */
package com.dm.facheba.bean;

/**
 * A seller on the ranking lists.
 */
public class RankBean {

    private String id;
    private String username;
    private String icon;
    private String sales;
    /**
     * Named order and kept as text, and it is not checked against sales.
     */
    private String order;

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

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

}
