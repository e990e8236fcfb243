/*
 * Plain holder pairing a text string with an image string, read and written through its accessors.
 */
package com.dm.facheba.bean;

public class SayBean {
    private String say;
    private String img;

    public SayBean() {
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSay() {
        return say;
    }

    public void setSay(String say) {
        this.say = say;
    }

}
