/*
 * Pairs a DataEntry contract with a plain holder. DataEntry names the table mysoal and gives one
 * column string for each public field, and every field except id is a string defaulting to empty.
 */
package com.quanomex.dashboarda.model;

import android.provider.BaseColumns;

public class MyHealthBW {

    public static abstract class DataEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "mysoal";

        public static final String ID = "id";
        public static final String IHEALTH_ID = "ihealth_id";
        public static final String DATA_ID = "data_id";
        public static final String BMI = "bmi";
        public static final String BONEVALUE = "bone_value";
        public static final String DCI = "dci";
        public static final String FATVALUE = "fat_value";
        /**
         * Column strings are snake case while the fields mix cases, for example last_change_time
         * against lastChangeTime, so a column name cannot be derived from a field name by case
         * alone.
         */
        public static final String LAST_CHANGE_TIME = "last_change_time";
        public static final String MDATE = "mdate";
        /**
         * The spelling muscale appears both in this column string and in the field MuscaleValue,
         * so both must be matched as written.
         */
        public static final String MUSCALEVALUE = "muscale_value";
        public static final String LEANWEIGHT = "lean_weight";
        public static final String NOTE = "note";
        public static final String WATERVALUE = "water_value";
        public static final String WEIGHTVALUE = "weight_value";
        public static final String MDATEF = "mdatef";
        public static final String MTIMEF = "mtimef";
        public static final String MDATETIME = "mdatetime";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATED_AT = "updated_at";
    }

    /**
     * Unlike MyHealthBP, this class has no getters, so created_at is always read raw.
     */
    public long id = 0;
    public String iHealth_id = "";
    public String DataID = "";
    public String BMI = "";
    public String BoneValue = "";
    public String DCI = "";
    public String FatValue = "";
    public String lastChangeTime = "";
    public String MDate = "";
    public String MuscaleValue = "";
    public String note = "";
    public String waterValue = "";
    public String weightValue = "";
    public String MdateF = "";
    public String MTimeF = "";
    public String MDateTime = "";
    public String leanWeight = "";
    public String created_at = "";
    public String updated_at = "";
}
