package com.dm.facheba.bean;

import com.dm.facheba.widgets.side.BaseIndexPinyinBean;

/**
 * A city on the city list; the index letter is taken from first, the letter the server gives.
 */
public class SelectedCityBean extends BaseIndexPinyinBean {

    private String name;
    private String pid;
    private String this_id;
    private String first;

    @Override
    public String getTarget() {
        return first;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getThis_id() {
        return this_id;
    }

    public void setThis_id(String this_id) {
        this.this_id = this_id;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

}
