/*
 * Data holder for an auctioned car: fourteen String fields with getters and setters, no
 * constructor and no checks, so anything not set stays null. Every field is text, including dates,
 * mileage, prices, is_yes, status and is_offer, so readers must parse or compare strings
 * themselves.
 */
package com.dm.facheba.bean;

/**
 * A car a user has put up for auction.
 */
public class AuctionBean {

    private String id;
    private String title;
    private String model;
    private String img;
    /**
     * reg_time and road_haul are stored as given, with no unit or date format applied here.
     */
    private String reg_time;
    private String road_haul;
    /**
     * presell_price, deposit, offer and current_price are separate text values. This class keeps
     * no link between them, so updating current_price leaves the others as they were.
     */
    private String presell_price;
    private String deposit;
    private String state;
    private String offer;
    private String current_price;
    /**
     * In HomeBean is_yes is an int, but here it is a String, so the same value must be compared as
     * text, e.g. "1" rather than 1.
     */
    private String is_yes;
    private String status;
    private String is_offer;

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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getRoad_haul() {
        return road_haul;
    }

    public void setRoad_haul(String road_haul) {
        this.road_haul = road_haul;
    }

    public String getPresell_price() {
        return presell_price;
    }

    public void setPresell_price(String presell_price) {
        this.presell_price = presell_price;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    public String getIs_yes() {
        return is_yes;
    }

    public void setIs_yes(String is_yes) {
        this.is_yes = is_yes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_offer() {
        return is_offer;
    }

    public void setIs_offer(String is_offer) {
        this.is_offer = is_offer;
    }

}
