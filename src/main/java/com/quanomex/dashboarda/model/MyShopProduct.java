package com.quanomex.dashboarda.model;

import java.util.ArrayList;

/**
 * A MyShop product as the lists, search and details read it. photos, photo and user start
 * non-null, because the parsers fill them in place.
 */
public class MyShopProduct {

    public long id = 0;
    public long sub_category_id = 0;
    public String status = "";
    public String typeofunit = "";
    public long user_id = 0;
    public String title = "";
    public String description = "";
    public String rating_cache = "";
    /**
     * rating_count is the float the product rows show as stars; rating_cache is a separate string.
     */
    public float rating_count = 0;
    public int viewer_count = 0;
    public int viewer_count_by_week = 0;
    public int search_count_by_week = 0;
    public String week_viewer = "";
    public String week_search = "";
    public int comment_count = 0;
    /**
     * The price is text and is shown after "RM " exactly as sent.
     */
    public String price = "";
    public String sku = "";
    public String per_item_shipping_id = "";
    public String date = "";
    public String term = "";
    public String updated_at = "";
    public String created_at = "";
    public String deleted_at = "";
    /**
     * "" when the product has no photos, which makes the lists show the placeholder.
     */
    public String main_photo = "";
    public String url_photo_thumb = "";
    public String url_photo_large = "";

    public ArrayList<Photo> photos = new ArrayList<>();

    public Photo photo = new Photo();

    public User user = new User();

    /**
     * Inner class that is not static: callers create it with product.new Photo().
     */
    public class Photo {
        public long id = 0;
        public String product_id = "";
        public String name = "";
        public String url_photo_original = "";
        public String url_photo_thumb = "";
        public String url_photo_thumb_dashboard = "";
        public String url_photo_large = "";
        public String created_at = "";
        public String updated_at = "";
        public String deleted_at = "";
    }

    /**
     * The seller; the lists only carry the phone number.
     */
    public class User {
        /**
         * The phone is "" until the parser fills it.
         */
        public String phone = "";
    }
}
