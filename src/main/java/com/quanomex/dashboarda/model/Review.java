/*
 * Carries one review's fields and flattens them into a Parcel. The Parcel constructor rebuilds a
 * review by reading the fields back, and CREATOR is how the platform reaches that constructor.
 */
package com.quanomex.dashboarda.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product review. Parcelable, so MyShopDetails can hand the whole list to MyShopReviews.
 */
public class Review implements Parcelable {

    public long id = 0;
    public long product_id = 0;
    public long user_id = 0;
    public float rating = 0;
    public String comment = "";
    public String approved = "";
    public String spam = "";
    public String created_at = "";
    public String updated_at = "";

    public Review() {
    }

    /**
     * Reads must follow writeToParcel's order exactly: three longs, one float, then five strings.
     * Swapping any two steps on either side would put values into the wrong fields.
     */
    protected Review(Parcel in) {
        id = in.readLong();
        product_id = in.readLong();
        user_id = in.readLong();
        rating = in.readFloat();
        comment = in.readString();
        approved = in.readString();
        spam = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(product_id);
        dest.writeLong(user_id);
        dest.writeFloat(rating);
        dest.writeString(comment);
        dest.writeString(approved);
        dest.writeString(spam);
        dest.writeString(created_at);
        dest.writeString(updated_at);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static field; createFromParcel rebuilds one review and newArray
     * makes the typed array used when a whole list is read back.
     */
    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
