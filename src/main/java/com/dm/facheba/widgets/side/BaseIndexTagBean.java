/*
 * Plain bean holding one index tag string, read and written through its getter and setter.
 */
package com.dm.facheba.widgets.side;

public class BaseIndexTagBean {

    /**
     * 索引字段
     */
    private String baseIndexTag;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

}
