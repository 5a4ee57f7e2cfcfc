/*
 * Pairs a user record and an admin record for one poster. Both are non-static inner classes whose
 * fields are all public and start at 0 or "", so parsed values can be assigned straight onto them.
 */
package com.quanomex.dashboarda.model;

/**
 * A feed poster: the user part goes to user.db, the admin part to admin.db. Both parts are
 * created up front so callers can fill their fields directly.
 */
public class UserInfo {

    public User user = new User();

    public Admin admin = new Admin();

    /**
     * Inner, not static, so it can only be created through a UserInfo, as new UserInfo().new
     * User().
     */
    public class User {
        public long id = 0;
        public long site_id = 0;
        /**
         * All text fields start as "" rather than null, so they can be written to a database or
         * compared without null checks.
         */
        public String ic_no = "";
        public String dob = "";
        public String gender_id = "";
        public String occupation_id = "";
        public String email = "";
        public String full_name = "";
        public String verified = "";
        public String email_verified = "";
        public String is_admin = "";
        public String is_volunteer = "";
        public String poster_group_id = "";
        public String poster_group_ownership = "";
        public String remember_token = "";
        public String created_at = "";
        public String updated_at = "";
    }

    /**
     * Inner like User; it has its own id and site_id, which are separate from the user part's.
     */
    public class Admin {
        public long id = 0;
        public long site_id = 0;
        public String permissions = "";
        public String activated = "";
        public String activation_code = "";
        public String email = "";
        public String activated_at = "";
        public String last_login = "";
        public String persist_code = "";
        public String reset_password_code = "";
        public String first_name = "";
        public String last_name = "";
        public String region_id = "";
        public String created_at = "";
        public String updated_at = "";
    }
}
