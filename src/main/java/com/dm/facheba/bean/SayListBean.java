/*
 * Serializable data holder for a say post: String fields for the post and its counts, two int
 * status fields, a list of IssueBean parts, plus position and check. The whole object is
 * serialized when passed in an intent, so every field type it reaches must itself be Serializable;
 * that is why IssueBean implements it, and ArrayList and String already do. The counts com_num,
 * praise_num and flower_num are text, so raising one means parse, add and write back, e.g. "4"
 * becomes "5".
 */
package com.dm.facheba.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A say post (or a car's text) with its parts. Serializable: it is handed to SayDetailActivity in
 * the intent. position is the row it came from, and check marks it for deletion on my praise list.
 */
public class SayListBean implements Serializable {

    private String id;
    private String user_id;
    private String username;
    private String title;
    private String icon;
    private String image;
    /**
     * A count kept as text, so incrementing it needs Integer.parseInt and then String.valueOf of
     * the result.
     */
    private String com_num;
    private String praise_num;
    private String flower_num;
    /**
     * send_status and att_status are ints and start at 0 when unset, unlike the String fields,
     * which start null.
     */
    private int send_status;
    private int att_status;
    private String pv;
    private String blank;
    private String cream;
    private String top_display;
    private String add_time;
    /**
     * Null until setIssue is called. The getter hands back the same list, so changes made through
     * it change this post.
     */
    private ArrayList<IssueBean> issue;
    /**
     * Starts at 0, which is also a valid first row, so an unset position looks like row 0.
     */
    private int position;
    /**
     * Starts false, and its getter isCheck follows the JavaBeans pattern for a boolean field.
     */
    private boolean check;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCom_num() {
        return com_num;
    }

    public void setCom_num(String com_num) {
        this.com_num = com_num;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public String getFlower_num() {
        return flower_num;
    }

    public void setFlower_num(String flower_num) {
        this.flower_num = flower_num;
    }

    public int getSend_status() {
        return send_status;
    }

    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    public int getAtt_status() {
        return att_status;
    }

    public void setAtt_status(int att_status) {
        this.att_status = att_status;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getBlank() {
        return blank;
    }

    public void setBlank(String blank) {
        this.blank = blank;
    }

    public String getCream() {
        return cream;
    }

    public void setCream(String cream) {
        this.cream = cream;
    }

    public String getTop_display() {
        return top_display;
    }

    public void setTop_display(String top_display) {
        this.top_display = top_display;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public ArrayList<IssueBean> getIssue() {
        return issue;
    }

    public void setIssue(ArrayList<IssueBean> issue) {
        this.issue = issue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * One part of a post: an image and the text under it.
     */
    public static class IssueBean implements Serializable {
        /**
         * IssueBean is static, so it holds no reference to an enclosing SayListBean and serializes
         * on its own without pulling the outer post in.
         */
        private String img;
        private String content;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }
}
