/*
 * Carries one system message as plain strings, with a getter and setter for each field. Nothing is
 * parsed, checked or defaulted. Every field stays null until it is set, and the time, the read
 * state and the ids hold whatever text was stored.
 */
package com.dm.facheba.bean;

/**
 * A system message.
 */
public class SystemMsgBean {

    private String id;
    private String content;
    private String add_time;
    private String type;
    /**
     * The read state is held as a String rather than a boolean, so any value set is kept exactly
     * as given.
     */
    private String read;
    private String bidding_id;
    private String is_being;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getBidding_id() {
        return bidding_id;
    }

    public void setBidding_id(String bidding_id) {
        this.bidding_id = bidding_id;
    }

    public String getIs_being() {
        return is_being;
    }

    public void setIs_being(String is_being) {
        this.is_being = is_being;
    }

}
