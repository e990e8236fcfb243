/*
 * Data holder for a listed car: ten String fields and one int, each with a getter and setter and
 * no logic. The Strings stay null until set, but is_yes starts at 0, so an unset is_yes cannot be
 * told apart from an explicit 0.
 */
package com.dm.facheba.bean;

/**
 * A car on the auction and bargain lists and in search results.
 */
public class HomeBean {

    private String id;
    private String title;
    private String model;
    private String img;
    private String reg_time;
    private String road_haul;
    private String deposit;
    /**
     * Text, so comparing prices as strings would put "9" after "10"; parse them first.
     */
    private String current_price;
    private String state;
    private String offer;
    /**
     * The only int field here, while AuctionBean, FootprintBean and FromBean keep is_yes as a
     * String. Moving values between them needs a conversion, e.g. Integer.parseInt("1") gives 1.
     */
    private int is_yes;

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

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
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

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public int getIs_yes() {
        return is_yes;
    }

    public void setIs_yes(int is_yes) {
        this.is_yes = is_yes;
    }

}
