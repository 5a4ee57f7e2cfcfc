/*
 * Groups a section's rows under its two titles. getKospenContents returns the stored list, not a
 * copy, so callers add rows to it in place, and setKospenContents replaces the whole list.
 */
package com.quanomex.dashboarda.model;

import java.util.ArrayList;

/**
 * A Kospen history section: header titles and its rows. The row list starts empty, never null.
 */
public class KospenSectionHeader {
    private int id = 0;
    private String headerTitle = "";
    private String headerTypeTitle = "";
    /**
     * Created here so a new section can take rows through the getter with no setter call first.
     */
    private ArrayList<KospenContent> kospenContents = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderTypeTitle() {
        return headerTypeTitle;
    }

    public void setHeaderTypeTitle(String headerTypeTitle) {
        this.headerTypeTitle = headerTypeTitle;
    }

    /**
     * Changes made through the returned list change this section.
     */
    public ArrayList<KospenContent> getKospenContents() {
        return kospenContents;
    }

    public void setKospenContents(ArrayList<KospenContent> kospenContents) {
        this.kospenContents = kospenContents;
    }
}
