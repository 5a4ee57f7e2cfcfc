/*
 * Login result paired with its table contract: LoginEntry names the table login and gives one
 * column string per field, and the public fields hold the values with zero and empty defaults.
 */
package com.quanomex.dashboarda.model;

import android.provider.BaseColumns;

public class Login {

    //TABLE LOGIN
    public static abstract class LoginEntry implements BaseColumns {
        public static final String TABLE_NAME = "login";

        public static final String USERID = "user_id";
        public static final String ICNO = "ic_no";
        public static final String EMAIL = "email";
        public static final String FULLNAME = "fullname";
        public static final String SITEID = "site_id";
        public static final String SITECODE = "site_code";
        public static final String SITENAME = "site_name";
        public static final String TOKEN = "token";
        public static final String SUCCESS = "success";
        public static final String MESSAGE = "message";

    }

    /**
     * userId and siteId are longs, while every other value, success included, is kept as a string.
     */
    public long userId = 0;
    public String icNo = "";
    public String email = "";
    public String fullName = "";
    public long siteId = 0;
    public String siteCode = "";
    public String siteName = "";
    public String token = "";
    public String success = "";
    public String message = "";
}
