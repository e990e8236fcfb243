/*
 * Abstract bean that adds a second index string to the tag inherited from its parent; subclasses
 * must supply getTarget.
 */
package com.dm.facheba.widgets.side;

public abstract class BaseIndexPinyinBean extends BaseIndexTagBean implements IIndexTargetInterface {
	

    /**
     * 索引字段
     */
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

}
