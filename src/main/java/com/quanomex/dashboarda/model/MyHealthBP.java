/*
 * Pairs a DataEntry contract of table and column names with public string fields for each value,
 * plus a getter that returns created_at reformatted through DateTime. DataEntry names the table
 * mysoal, the same table name that MyHealthBW's DataEntry gives.
 */
package com.quanomex.dashboarda.model;

import android.provider.BaseColumns;

import com.quanomex.dashboarda.utils.DateTime;

import java.util.Date;

public class MyHealthBP {
    //TABLE DATA
    public static abstract class DataEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "mysoal";

        public static final String ID = "id";
        public static final String IHEALTH_ID = "ihealth_id";
        public static final String LAST_CHANGE_TIME = "last_change_time";
        public static final String DATA_ID = "data_id";
        public static final String HP = "hp";
        public static final String HR = "hr";
        public static final String LP = "lp";
        public static final String MDATE = "mdate";
        public static final String NOTE = "note";
        public static final String COLOR = "color";
        public static final String MDATEF = "mdatef";
        public static final String MTIMEF = "mtimef";
        public static final String MDATETIME = "mdatetime";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATED_AT = "updated_at";
    }

    public long id = 0;
    public String iHealth_id = "";
    /**
     * BPUnitText, BPL, IsArr, Lat and Lon have no column constant in DataEntry; each other field
     * has one.
     */
    public String BPUnitText = "";
    public String BPL = "";
    public String DataID = "";
    /**
     * Values are held as text, numeric-looking ones included, and nothing here parses them.
     */
    public String HP = "";
    public String HR = "";
    public String IsArr = "";
    public String LP = "";
    public String LastChangeTime = "";
    public String Lat = "";
    public String Lon = "";
    public String MDate = "";
    public String Note = "";
    public String color = "";
    public String MDateF = "";
    public String MTimeF = "";
    public String MDateTime = "";
    /**
     * Read directly, this field gives the raw text, while getCreated_at gives the reformatted form
     * when DateTime can parse it.
     */
    public String created_at = "";
    public String updated_at = "";

    /**
     * Each instance builds its own DateTime helper, used only by getCreated_at.
     */
    private DateTime dateTime = new DateTime();

    /**
     * Returns the reformatted date instead of the raw field; if getDate cannot parse the value and
     * gives null, the raw field is returned as it is.
     */
    public String getCreated_at() {
        Date date = dateTime.getDate(this.created_at);
        return date == null ? this.created_at : dateTime.getFormattedDate(date.getTime());
    }


}
