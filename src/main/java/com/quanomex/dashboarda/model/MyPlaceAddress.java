/*
 * Holds the display values of one place: id, title, content, street, city, state id, postcode,
 * coordinates and an icon path. Each field has plain accessors with no validation, and the
 * defaults are 0 and "", so an unfilled place reads as empty text at coordinates 0, 0.
 */
package com.quanomex.dashboarda.model;

/**
 * A place as the MyPlace screens show it: title, address, position and the icon of its first type.
 */
public class MyPlaceAddress {

    private int id = 0;
    /**
     * The field and its accessors are spelled tilte, so callers use getTilte and setTilte.
     */
    private String tilte = "";
    private String content = "";
    private String street = "";
    /**
     * lat and lng default to 0, so a place with no position set reads as 0, 0 rather than as
     * missing.
     */
    private double lat = 0;
    private double lng = 0;
    private String city = "";
    /**
     * The state id is kept as a string here, not a number.
     */
    private String state_id = "";
    private String postCode = "";
    /**
     * Holds the icon path as a plain string; nothing here loads or checks it.
     */
    private String iconPath = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTilte() { return tilte; }
    public void setTilte(String tilte) { this.tilte = tilte; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState_id() { return state_id; }
    public void setState_id(String state_id) { this.state_id = state_id; }
    public String getPostCode() { return postCode; }
    public void setPostCode(String postCode) { this.postCode = postCode; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
}
