package com.quanomex.dashboarda.model;

/**
 * One disease of the medical list; is_extra_info 1 means a detail is asked for when it is chosen.
 */
public class KospenDiseaseRecord {
    private int id = 0;
    private String name = "";
    /**
     * The slug is held apart from the display name.
     */
    private String slug = "";
    /**
     * This is an int flag. It is 0 by default, so a record that is not filled asks for no detail.
     */
    private int is_extra_info = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public int getIs_extra_info() {
        return is_extra_info;
    }

    public void setIs_extra_info(int is_extra_info) {
        this.is_extra_info = is_extra_info;
    }
}
