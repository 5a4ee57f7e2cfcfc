/*
 * Holds one history row in which every value except the id is a string that defaults to "", so a
 * value that was never set and one set empty read the same. Getters return exactly what the
 * setters stored.
 */
package com.quanomex.dashboarda.model;

/**
 * One row of a Kospen history section: date, value (measurement_level), remark, and for BMI rows
 * the weight and height.
 */
public class KospenContent {
    private int id = 0;
    private String created_at = "";
    /**
     * Weight and height are text, so any unit or number format is whatever the caller stored.
     */
    private String weight = "";
    private String height = "";
    /**
     * The row's measured value is also text, with no numeric parsing here.
     */
    private String measurement_level = "";
    private String remark = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getMeasurement_level() {
        return measurement_level;
    }

    public void setMeasurement_level(String measurement_level) {
        this.measurement_level = measurement_level;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
