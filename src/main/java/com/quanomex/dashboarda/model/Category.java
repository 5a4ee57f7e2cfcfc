/*
 * Category with one nested SubCategory. SubCategory is a non-static inner class, so each instance
 * holds a reference to a Category.
 */
package com.quanomex.dashboarda.model;

public class Category {

    public long id = 0;

    public String name = "";

    public SubCategory subCategory = new SubCategory();


    public class SubCategory {

        public int id = 0;

        public int category_id = 0;

        public String name = "";

        public String created_at = "";

        public String updated_at = "";

    }
}
