package com.quanomex.dashboarda.model;

/**
 * One MySoal mail, the MySoal service token, and the recipient (PBT) entries of the compose screen.
 */
public class MySoal {

    /**
     * Like PBT, an inner class. Every field defaults to 0 or "", never null, until the caller sets
     * it.
     */
    public class Mail {
        public long id = 0;
        public long user_id = 0;
        public String title = "";
        public String summary = "";
        public String content = "";
        public String created = "";
        public String category = "";
        public String folders = "";
        public String ori_date = "";
        public String ori_time = "";
        public String time = "";
        public String email = "";
        public String sender = "";
        public String date = "";
        public int comment = 0;
        public String author = "";
    }

    /**
     * A recipient; inner, so it is made as new MySoal().new PBT(). toString gives the name the
     * suggestion list shows and filters on.
     */
    public class PBT {

        public class School {
            public int id = 0;
            public String name = "";
        }

        /**
         * Created up front so toString never meets a null School. Before it is filled, the shown
         * name is "".
         */
        public School PBTSchool = new School();

        @Override
        public String toString() {
            return PBTSchool.name;
        }
    }

    public Mail mail = new Mail();

    public String token = "";
}
