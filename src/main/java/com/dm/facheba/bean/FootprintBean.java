/*
 * Data holder for a viewed car: twelve String fields and one boolean, each with a getter and
 * setter and no other logic. The String fields stay null until set, while ischeck starts false, so
 * a newly built item is unmarked. Prices, mileage and the registration date are text and need
 * parsing before any arithmetic.
 */
package com.dm.facheba.bean;

/**
 * A viewed car on the footprints list; ischeck marks it for deletion.
 */
public class FootprintBean {

    private String id;
    private String title;
    private String img;
    private String car_name;
    private String reg_time;
    private String road_haul;
    private String current_price;
    private String status;
    private String state;
    /**
     * Text here, unlike the int is_yes in HomeBean.
     */
    private String is_yes;
    private String offer;
    private String deposit;
    /**
     * The only field that is not a String. It starts false and changes only through setIscheck.
     */
    private boolean ischeck;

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

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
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

    public String getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIs_yes() {
        return is_yes;
    }

    public void setIs_yes(String is_yes) {
        this.is_yes = is_yes;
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

    /**
     * The name does not follow the JavaBeans isIscheck pattern, so bean-style property lookup will
     * not find this as the getter of ischeck.
     */
    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

}
