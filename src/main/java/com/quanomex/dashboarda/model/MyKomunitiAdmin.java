/*
 * Same layout as MyKomuniti, with MainEntry naming the table mykomunitiadmin and repeating the
 * same column strings. Here, though, Data and Page are public, and the top-level fields are a
 * different set, running from email through permissions.
 */
package com.quanomex.dashboarda.model;

import android.provider.BaseColumns;

public class MyKomunitiAdmin {

    public static abstract class MainEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "mykomunitiadmin";

        public static final String TOTAL = "total";
        public static final String PER_PAGE = "per_page";
        public static final String CURRENT_PAGE = "current_page";
        public static final String LAST_PAGE = "last_page";
        /**
         * FROM and TO again map to daripada and kepada rather than to Page's from and to.
         */
        public static final String FROM = "daripada";
        public static final String TO = "kepada";

        /**
         * These user column strings repeat MyKomuniti's, and several, such as ic_no and dob, have
         * no matching field in this class.
         */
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
     * Public but non-static, so creating one outside needs an enclosing instance, as in outer.new
     * Data(). Compared with MyKomuniti's Data it adds is_site and drops excerpt and approval.
     */
    public class Data
    {
        public long id = 0;
        public long user_id = 0;
        public String is_site = "";
        public String title = "";
        public String content = "";
        public String created_at = "";
        public String updated_at = "";
    }

    public class Page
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

    public String email = "";
    public String activated = "";
    public String activation_code = "";
    public String activated_at = "";
    public String last_login = "";
    public String persist_code = "";
    public String reset_password_code = "";
    public String first_name = "";
    public String last_name = "";
    /**
     * site_id is the only long; every other top-level field is a string.
     */
    public long site_id = 0;
    public String region_id = "";
    public String created_at = "";
    public String updated_at = "";
    /**
     * permissions has no initializer, so it starts null while the other strings start empty.
     */
    public String permissions;
}
