/*
 * Caches community feed items in a SQLite table inside feed.db. saveFeed writes one item keyed by
 * its id, replacing any row already stored under that id. getFeeds reads every row back into model
 * objects, newest created_at first, and doesDatabaseExist only looks for the database file. The
 * selectAll array and the cursor indexes in getFeeds must stay in the same order. Raising the
 * version makes onUpgrade drop and rebuild the table, losing cached rows.
 */
package com.quanomex.dashboarda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.quanomex.dashboarda.model.MyKomunitiFeed;

import java.io.File;
import java.util.ArrayList;

public class DBKomunitiFeedHelper extends SQLiteOpenHelper {

    /**
     * Column order here fixes the cursor indexes 0 to 17 read in getFeeds; adding or moving a
     * column shifts every later index.
     */
    private String[] selectAll = {
            KomunitiFeedEntry._ID,
            KomunitiFeedEntry.USER_ID,
            KomunitiFeedEntry.SITE_ID,
            KomunitiFeedEntry.IS_SITE,
            KomunitiFeedEntry.TITLE,
            KomunitiFeedEntry.CONTENT,
            KomunitiFeedEntry.EXCERPT,
            KomunitiFeedEntry.APPROVAL,
            KomunitiFeedEntry.FEED_CREATED_AT,
            KomunitiFeedEntry.FEED_UPDATED_AT,
            KomunitiFeedEntry.EMAIL,
            KomunitiFeedEntry.FULL_NAME,
            KomunitiFeedEntry.TOTAL,
            KomunitiFeedEntry.PER_PAGE,
            KomunitiFeedEntry.PAGE_CURRENT,
            KomunitiFeedEntry.PAGE_LAST,
            KomunitiFeedEntry.DARIPADA,
            KomunitiFeedEntry.KEPADA
    };

    /**
     * Column name constants; _ID is inherited from BaseColumns and serves as the table's primary
     * key.
     */
    public static abstract class KomunitiFeedEntry implements BaseColumns {

        public static final String TABLE_NAME = "feed";
        public static final String USER_ID = "user_id";
        public static final String SITE_ID = "site_id";
        public static final String IS_SITE = "is_site";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String EXCERPT = "excerpt";
        public static final String APPROVAL = "approval";
        public static final String FEED_CREATED_AT = "feed_created_at";
        public static final String FEED_UPDATED_AT = "feed_updated_at";
        public static final String EMAIL = "email";
        public static final String FULL_NAME = "full_name";
        public static final String TOTAL = "total";
        public static final String PER_PAGE = "per_page";
        /**
         * The constant name and the column string differ; SQL uses the string value current_page.
         */
        public static final String PAGE_CURRENT = "current_page";
        public static final String PAGE_LAST = "last_page";
        /**
         * These two columns hold the model's from and to values, as saveFeed shows.
         */
        public static final String DARIPADA = "daripada";
        public static final String KEPADA = "kepada";

        public KomunitiFeedEntry() {  }

    }


    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Every column besides _ID is declared TEXT, so numeric fields such as user_id and total get
     * text affinity and are turned back into numbers by getLong and getInt when read.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + KomunitiFeedEntry.TABLE_NAME + " (" +
                    KomunitiFeedEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    KomunitiFeedEntry.USER_ID + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.SITE_ID + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.IS_SITE + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.TITLE + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.CONTENT + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.EXCERPT + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.APPROVAL + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.FEED_CREATED_AT + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.FEED_UPDATED_AT + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.EMAIL + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.FULL_NAME + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.TOTAL + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.PER_PAGE + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.PAGE_CURRENT + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.PAGE_LAST + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.DARIPADA + TEXT_TYPE + COMMA_SEP +
                    KomunitiFeedEntry.KEPADA + TEXT_TYPE +
                    " )";
    /**
     * Run only by onUpgrade, before the table is created again.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + KomunitiFeedEntry.TABLE_NAME;

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "feed.db";

    public DBKomunitiFeedHelper(Context context) {

        // Passing the name and version does not open the file yet; the first getWritableDatabase
        // or getReadableDatabase call creates it and runs onCreate.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Logs on every construction, not just when the table is actually created.
        Log.d("DBKomunitiFeedHelper", "db.execSQL: onCreate" + SQL_CREATE_ENTRIES);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The table must be dropped first because the CREATE statement has no IF NOT EXISTS and
        // would fail on an existing table.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public void saveFeed(MyKomunitiFeed feed) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The server id becomes the row key, which is what lets the insert below replace an
        // earlier copy.
        values.put(KomunitiFeedEntry._ID, feed.id);
        values.put(KomunitiFeedEntry.USER_ID, feed.user_id);
        values.put(KomunitiFeedEntry.SITE_ID, feed.site_id);
        values.put(KomunitiFeedEntry.IS_SITE, feed.is_site);
        values.put(KomunitiFeedEntry.TITLE, feed.title);
        values.put(KomunitiFeedEntry.CONTENT, feed.content);
        values.put(KomunitiFeedEntry.EXCERPT, feed.excerpt);
        values.put(KomunitiFeedEntry.APPROVAL, feed.approval);
        values.put(KomunitiFeedEntry.FEED_CREATED_AT, feed.created_at);
        values.put(KomunitiFeedEntry.FEED_UPDATED_AT, feed.updated_at);
        values.put(KomunitiFeedEntry.EMAIL, feed.email);
        values.put(KomunitiFeedEntry.FULL_NAME, feed.full_name);
        values.put(KomunitiFeedEntry.TOTAL, feed.total);
        values.put(KomunitiFeedEntry.PER_PAGE, feed.per_page);
        values.put(KomunitiFeedEntry.PAGE_CURRENT, feed.current_page);
        values.put(KomunitiFeedEntry.PAGE_LAST, feed.last_page);
        values.put(KomunitiFeedEntry.DARIPADA, feed.from);
        values.put(KomunitiFeedEntry.KEPADA, feed.to);

        // CONFLICT_REPLACE deletes a row with the same _ID and inserts the new one, so saving item
        // 7 twice leaves one row holding the second values.
        db.insertWithOnConflict(KomunitiFeedEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<MyKomunitiFeed> getFeeds() {

        ArrayList<MyKomunitiFeed> FeedList = new ArrayList<MyKomunitiFeed>();

        SQLiteDatabase db = this.getReadableDatabase();

        // sort ORDER BY KomunitiFeedEntry.FEED_CREATED_AT DESC
        Cursor cursor = db.query(KomunitiFeedEntry.TABLE_NAME, selectAll, null, null, null, null, KomunitiFeedEntry.FEED_CREATED_AT + " DESC", null);

        // loop through all rows and adding to list
        if(cursor != null) {
            // The query sorts feed_created_at as text, so the order is chronological only when the
            // stored strings compare that way; an empty table fails moveToFirst and yields an
            // empty list.
            if (cursor.moveToFirst()) {
                do {
                    MyKomunitiFeed feed = new MyKomunitiFeed();
                    // Indexes follow selectAll; for example, index 4 is title and 17 is kepada.
                    feed.id = cursor.getLong(0);
                    feed.user_id = cursor.getLong(1);
                    feed.site_id = cursor.getLong(2);
                    feed.is_site = cursor.getString(3);
                    feed.title = cursor.getString(4);
                    feed.content = cursor.getString(5);
                    feed.excerpt = cursor.getString(6);
                    feed.approval = cursor.getString(7);
                    feed.created_at = cursor.getString(8);
                    feed.updated_at = cursor.getString(9);
                    feed.email = cursor.getString(10);
                    feed.full_name = cursor.getString(11);
                    feed.total = cursor.getInt(12);
                    feed.per_page = cursor.getInt(13);
                    feed.current_page = cursor.getInt(14);
                    feed.last_page = cursor.getInt(15);
                    feed.from = cursor.getInt(16);
                    feed.to = cursor.getInt(17);

                    FeedList.add(feed);

                } while (cursor.moveToNext());
            }

            // Only the cursor is closed; the helper keeps the database open for later calls.
            cursor.close();
        }

        return FeedList;
    }

    /**
     * Checks the file on disk without opening the helper, so it neither creates the database nor
     * tells whether the table holds rows.
     */
    public boolean doesDatabaseExist(Context context) {

        Boolean ret = false;

        File dbFile = context.getDatabasePath(DATABASE_NAME);

        if(dbFile.exists()) {
            ret = true;
        }

        return ret;
    }
}
