/*
 * Five String fields with getters and setters and no logic. A model carries its brand name
 * together with brands_id and its type name together with type_id, so each name travels with its
 * id and neither is derived from the other.
 */
package com.dm.facheba.bean;

/**
 * A car model (type) of a brand, chosen in the brand filter.
 */
public class DemioScreenBean {

    private String id;
    private String brand;
    private String brands_id;
    private String type;
    private String type_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrands_id() {
        return brands_id;
    }

    public void setBrands_id(String brands_id) {
        this.brands_id = brands_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

}
