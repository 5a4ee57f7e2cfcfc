/*
 * Holds one blood pressure reading as plain values: sys, dys, pulse, a hypertension value, two
 * myhealth ids, and creation and update times kept as text. Each field has a getter and a setter
 * that store and return the value with no checks or conversion, so a record nobody has filled
 * reads as zeros and empty strings.
 */
package com.quanomex.dashboarda.model;

/**
 * Blood pressure record; ints default to 0 and strings to "", like KospenGlucoseRecord.
 */
public class KospenBloodPressureRecord {
    private int id = 0;
    private int sys = 0;
    private int dys = 0;
    private int pulse = 0;
    /**
     * An int like the readings, and the setter accepts any value without a range check.
     */
    private int hypertension = 0;
    private int myhealth_id = 0;
    private int myhealth_vendor_id = 0;
    /**
     * Timestamps stay as the strings they were set to; nothing in this class parses or compares
     * them.
     */
    private String created_at = "";
    private String updated_at = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getDys() {
        return dys;
    }

    public void setDys(int dys) {
        this.dys = dys;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public int getHypertension() {
        return hypertension;
    }

    public void setHypertension(int hypertension) {
        this.hypertension = hypertension;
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
