/*
 * Holds one weight reading: weight and bmi as doubles, two myhealth ids, and creation and update
 * times as strings. Each value is stored and returned by plain accessors with no checks.
 */
package com.quanomex.dashboarda.model;

/**
 * Weight record; numbers default to 0 and strings to "", like KospenGlucoseRecord.
 */
public class KospenWeightRecord {
    private int id = 0;
    private double weight = 0;
    /**
     * bmi is stored as given; this class does not work it out from weight.
     */
    private double bmi = 0;
    private int myhealth_id = 0;
    private int myhealth_vendor_id = 0;
    /**
     * Timestamps are kept as text and never parsed here.
     */
    private String created_at = "";
    private String updated_at = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public int getMyhealth_id() {
        return myhealth_id;
    }

    public void setMyhealth_id(int myhealth_id) {
        this.myhealth_id = myhealth_id;
    }

    public int getMyhealth_vendor_id() {
        return myhealth_vendor_id;
    }

    public void setMyhealth_vendor_id(int myhealth_vendor_id) {
        this.myhealth_vendor_id = myhealth_vendor_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
