package com.dm.facheba.bean;

/**
 * The city chosen in SelectCityActivity, posted on the bus under tag "bean".
 */
public class CityBean {

    private String cityId;
    private String pid;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

}
