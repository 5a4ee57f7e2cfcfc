/*
 * Parses server timestamps into Dates and formats Dates for display in the device locale. An
 * instance built from a timestamp keeps it in a Calendar for getDay, getMonth and getTime. A fresh
 * SimpleDateFormat is made on each call, so no formatter instance is ever shared.
 */
package com.quanomex.dashboarda.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Server timestamps ("yyyy-MM-dd HH:mm:ss") to Dates and display strings. The String
 * constructor parses one timestamp for getDay/getMonth/getTime.
 */
public class DateTime {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Starts at the current time. If the constructor's text does not parse, the fields report now
     * instead of the timestamp.
     */
    private Calendar calendar = Calendar.getInstance();

    public DateTime() {
    }

    public DateTime(String dateTime) {
        Date date = getDate(dateTime);
        if (date != null)
            calendar.setTime(date);
    }

    /** Returns null when the text is not a server timestamp. */
    public Date getDate(String dateTime) {
        try {
            // Only ParseException is caught here. The pattern must match the whole prefix of the
            // text, or parsing fails and null is returned.
            return new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault()).parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getFormattedDate(long millis) {
        // Uses a 12-hour clock with an AM/PM marker; month names follow the device locale.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(millis));
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getMonth() {
        // The short month name comes from the default locale, so it differs between device
        // languages.
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime());
    }

    public String getTime() {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.getTime());
    }
}
