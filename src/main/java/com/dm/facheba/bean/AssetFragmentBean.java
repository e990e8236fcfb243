/*
 * A plain holder of eight String fields with matching getters and setters, no constructor logic
 * and no validation, so unset fields read as null. The price, offer and deposit amounts are text,
 * and comparing them as strings would put "9" after "10".
 */
package com.dm.facheba.bean;

/**
 * A car on the asset page and the cars-by-state list.
 */
public class AssetFragmentBean {

    private String id;
    private String title;
    private String img;
    private String current_price;
    /**
     * state and status are separate fields with separate setters, so setting one leaves the other
     * untouched.
     */
    private String state;
    private String status;
    private String offer;
    /**
     * Text as set, and null when never set.
     */
    private String deposit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

}
