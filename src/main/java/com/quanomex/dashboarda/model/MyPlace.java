package com.quanomex.dashboarda.model;

/**
 * A place as sent for editing (Webservice.myPlaceEdit turns its fields into the "location"
 * JSON); the field names are the server's location keys, as in createNewLocation.
 */
public class MyPlace {

    public int id = 0;

    public String user_id = "";

    public String place = "";

    public String content = "";

    public String postcode = "";

    public String street = "";

    public String city = "";

    public String state = "";

    /**
     * 0,0 is a real coordinate, so an unset position is not distinguishable from it.
     */
    public double latitude = 0;

    public double longitude = 0;

    public String category = "";
}
