/*
 * Plain holder for one brand record whose string fields are filled through setters, with first_num
 * doubling as the target that the base type reads through getTarget.
 */
package com.dm.facheba.bean;

import com.dm.facheba.widgets.side.BaseIndexPinyinBean;

public class BrandScreenBean extends BaseIndexPinyinBean {

    private String id;
    private String first_num;
    private String brands;
    private String brands_id;
    private String brands_logo;

    /**
     * The target is first_num, so an entry whose first_num was never set returns null here.
     */
    @Override
    public String getTarget() {
        return first_num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_num() {
        return first_num;
    }

    public void setFirst_num(String first_num) {
        this.first_num = first_num;
    }

    public String getBrands() {
        return brands;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getBrands_id() {
        return brands_id;
    }

    public void setBrands_id(String brands_id) {
        this.brands_id = brands_id;
    }

    public String getBrands_logo() {
        return brands_logo;
    }

    public void setBrands_logo(String brands_logo) {
        this.brands_logo = brands_logo;
    }

}
