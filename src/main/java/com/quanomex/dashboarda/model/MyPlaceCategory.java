package com.quanomex.dashboarda.model;

/**
 * A MyPlace category; desc holds the server's "name".
 */
public class MyPlaceCategory {

    private long id = 0;

    /**
     * Holds the category's display name and starts as "".
     */
    private String desc = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
