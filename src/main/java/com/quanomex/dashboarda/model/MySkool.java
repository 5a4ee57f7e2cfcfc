/*
 * Holds one inbox post and its service token with every field pre-set to 0, false or "". Data is
 * an inner class, so a standalone one is made as new MySkool().new Data().
 */
package com.quanomex.dashboarda.model;

/**
 * One MySkool inbox post and the MySkool service token.
 */
public class MySkool {

    public class Data {
        public long id = 0;
        public String title = "";
        public String content = "";
        public String text = "";
        public boolean readmore = false;
        public String created = "";
        public String creator = "";
        public String school = "";
    }

    public Data data = new Data();

    public String token = "";
}
