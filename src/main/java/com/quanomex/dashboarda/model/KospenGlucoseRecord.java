/*
 * Bean holding the values of one glucose record, with a private field and a plain getter and
 * setter for each. Setters store what they are given without checks. Defaults are zero and empty
 * strings, so a new record returns no null until a setter passes one.
 */
package com.quanomex.dashboarda.model;

public class KospenGlucoseRecord {
    private int id = 0;
    private int glucose_level = 0;
    private int diabetes = 0;
    private int myhealth_id = 0;
    private int myhealth_vendor_id = 0;
    /**
     * Dates are kept as raw strings; nothing here parses or checks their format.
     */
    private String created_at = "";
    private String updated_at = "";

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

    public int getGlucose_level() {
        return glucose_level;
    }

    public void setGlucose_level(int glucose_level) {
        this.glucose_level = glucose_level;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDiabetes() {
        return diabetes;
    }

    public void setDiabetes(int diabetes) {
        this.diabetes = diabetes;
    }
}
