/*
 * Holds one comment's six String fields with getters and setters and no logic. SayCommentAdapter
 * reads icon, name, add_time and content into each row and does not use id or user_id.
 */
package com.dm.facheba.bean;

/**
 * A comment on a say post.
 */
public class CommentBean {

    private String id;
    private String user_id;
    private String name;
    private String icon;
    private String content;
    /**
     * SayCommentAdapter shows this as is, so whatever text is set here is the time the row
     * displays.
     */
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

}
