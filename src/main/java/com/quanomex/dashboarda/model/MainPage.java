/*
 * Pairs a title with a drawable resource id; id stays 0 unless assigned.
 */
package com.quanomex.dashboarda.model;

public class MainPage {

    public long id = 0;

    public String title = "";

    public int imgDrawable = 0;

    public MainPage(String title, int imgDrawable) {
        this.title = title;
        this.imgDrawable = imgDrawable;
    }
}
