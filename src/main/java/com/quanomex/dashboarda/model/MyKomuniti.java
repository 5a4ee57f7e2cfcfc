/*
 * Groups three kinds of values, mirrored by MainEntry's column strings for the table mykomuniti:
 * paging counts in Page, one item in Data, and user fields such as ic_no, email and full_name on
 * the object itself. All values default to zero or empty strings, and each instance creates its
 * own Data and Page.
 */
package com.quanomex.dashboarda.model;

import android.provider.BaseColumns;

public class MyKomuniti {

    public static abstract class MainEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "mykomuniti";

        public static final String TOTAL = "total";
        public static final String PER_PAGE = "per_page";
        public static final String CURRENT_PAGE = "current_page";
        public static final String LAST_PAGE = "last_page";
        /**
         * FROM and TO map to the column strings daripada and kepada, not from and to, so those two
         * differ from Page's field names.
         */
        public static final String FROM = "daripada";
        public static final String TO = "kepada";

        public static final String ICNO = "ic_no";
        public static final String DOB = "dob";
        public static final String GENDER_ID = "gender_id";
        public static final String OCCUPATION_ID = "occupation_id";
        public static final String EMAIL = "email";
        public static final String FULLNAME = "full_name";
        public static final String VERIFIED = "verified";
        public static final String EMAIL_VERIFIED = "email_verified";
        public static final String IS_ADMIN = "is_admin";
        public static final String IS_VOLUNTEER = "is_volunteer";
        public static final String SITE_ID = "site_id";
        public static final String POSTER_GROUP_ID = "poster_group_id";
        public static final String POSTER_GROUP_OWNERSHIP = "poster_group_ownership";
        public static final String REMEMBER_TOKEN = "remember_token";
        /**
         * These carry a feed_ prefix, which keeps them distinct from CREATED_AT and UPDATED_AT in
         * the DATA group.
         */
        public static final String FEED_CREATED_AT = "feed_created_at";
        public static final String FEED_UPDATED_AT = "feed_updated_at";

        //untuk table DATA
        public static final String DATA_ID = "id";
        public static final String USER_ID = "user_id";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String EXCERPT = "excerpt";
        public static final String APPROVAL = "approval";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATED_AT = "updated_at";

    }

    /**
     * Private and non-static, so outside code reaches it only through the data field and cannot
     * name the type, and each instance keeps a reference to its MyKomuniti.
     */
    private class Data
    {
        public long id = 0;
        public long user_id = 0;
        public String title = "";
        public String content = "";
        public String excerpt = "";
        public String approval = "";
        public String created_at = "";
        public String updated_at = "";
    }

    /**
     * Same access rules as Data, holding the six paging counts as ints.
     */
    private class Page
    {
        public int total = 0;
        public int per_page = 0;
        public int current_page = 0;
        public int last_page = 0;
        public int from = 0;
        public int to = 0;
    }

    public Data data = new Data();
    public Page page= new Page();

    public String ic_no = "";
    public String dob = "";
    public String gender_id = "";
    public String occupation_id = "";
    public String email = "";
    public String full_name = "";
    public String verified = "";
    public String email_verified = "";
    public String is_admin= "";
    public String is_volunteer = "";
    /**
     * site_id is the one long among the user fields; the rest are strings, including flags such as
     * verified and is_admin.
     */
    public long site_id =0;
    public String poster_group_id = "";
    public String poster_group_ownership = "";
    public String remember_token = "";
    public String created_at = "";
    public String updated_at = "";


}
