/*
 * Caches school feed posts in MySkool.db, keyed by each post's own id. saveFeed flattens the
 * post's nested data object into one row, replacing any row with the same id. getMySkoolDetails
 * reads one post by id, and getFeeds reads all of them, newest created value first. Both readers
 * build a fresh MySkool and fill its data fields using the cursor indexes that the order of
 * selectAll defines. Raising the version drops the table and its cached posts.
 */
package com.quanomex.dashboarda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.quanomex.dashboarda.model.MySkool;

import java.io.File;
import java.util.ArrayList;

public class DBSkoolFeedHelper extends SQLiteOpenHelper {

    /**
     * This order fixes indexes 0 to 7 in both getMySkoolDetails and getFeeds; for example, index 4
     * is readmore.
     */
    private String[] selectAll = {
            MySkoolEntry.ID,
            MySkoolEntry.TITLE,
            MySkoolEntry.CONTENT,
            MySkoolEntry.TEXT,
            MySkoolEntry.READMORE,
            MySkoolEntry.CREATED,
            MySkoolEntry.CREATOR,
            MySkoolEntry.SCHOOL
    };

    public static abstract class MySkoolEntry implements BaseColumns {

        public static final String TABLE_NAME = "myskool";
        /**
         * The key column is this plain id, not the _ID inherited from BaseColumns, which the table
         * never defines.
         */
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String TEXT = "text";
        public static final String READMORE = "readmore";
        public static final String CREATED = "created";
        public static final String CREATOR = "creator";
        public static final String SCHOOL = "school";

        public MySkoolEntry() {  }

    }


    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * id is the INTEGER PRIMARY KEY, and every other column, readmore included, is declared TEXT.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + MySkoolEntry.TABLE_NAME + " (" +
                    MySkoolEntry.ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    MySkoolEntry.TITLE + TEXT_TYPE + COMMA_SEP +
                    MySkoolEntry.CONTENT + TEXT_TYPE + COMMA_SEP +
                    MySkoolEntry.TEXT + TEXT_TYPE + COMMA_SEP +
                    MySkoolEntry.READMORE + TEXT_TYPE + COMMA_SEP +
                    MySkoolEntry.CREATED + TEXT_TYPE + COMMA_SEP +
                    MySkoolEntry.CREATOR + TEXT_TYPE + COMMA_SEP +
                    MySkoolEntry.SCHOOL + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + MySkoolEntry.TABLE_NAME;

    /**
     * Raising this value runs onUpgrade, which drops the table and recreates it empty.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MySkool.db";

    public DBSkoolFeedHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        Log.d("DBSkoolFeedHelper", "db.execSQL: onCreate" + SQL_CREATE_ENTRIES);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping first is needed since the CREATE statement has no IF NOT EXISTS.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public void saveFeed(MySkool mySkool) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Every field comes from mySkool.data, and the id becomes the primary key, so with
        // CONFLICT_REPLACE below, saving post 5 twice leaves one row with the later values.
        values.put(MySkoolEntry.ID, mySkool.data.id);
        values.put(MySkoolEntry.TITLE, mySkool.data.title);
        values.put(MySkoolEntry.CONTENT, mySkool.data.content);
        values.put(MySkoolEntry.TEXT, mySkool.data.text);
        // The boolean is stored as 1 or 0, which the readers below turn back with getInt.
        values.put(MySkoolEntry.READMORE, mySkool.data.readmore);
        values.put(MySkoolEntry.CREATED, mySkool.data.created);
        values.put(MySkoolEntry.CREATOR, mySkool.data.creator);
        values.put(MySkoolEntry.SCHOOL, mySkool.data.school);

        db.insertWithOnConflict(MySkoolEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public MySkool getMySkoolDetails(long skool_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(MySkoolEntry.TABLE_NAME,
                selectAll,
                MySkoolEntry.ID + "=?",
                new String[] {String.valueOf(skool_id)},
                null, null, null, null);

        // Since id is the primary key, at most one row matches and moveToFirst puts the cursor on
        // it.
        if (cursor != null)
            cursor.moveToFirst();

        // Fields are assigned through mySkool.data, so this relies on a new MySkool already
        // holding a data object.
        MySkool mySkool = new MySkool();
        mySkool.data.id = cursor.getLong(0);
        mySkool.data.title = cursor.getString(1);
        mySkool.data.content = cursor.getString(2);
        mySkool.data.text = cursor.getString(3);
        // Any nonzero stored value, as written by saveFeed for true, reads back as true.
        mySkool.data.readmore = cursor.getInt(4) != 0;
        mySkool.data.created = cursor.getString(5);
        mySkool.data.creator = cursor.getString(6);
        mySkool.data.school = cursor.getString(7);

        cursor.close();

        return mySkool;
    }

    public ArrayList<MySkool> getFeeds() {

        ArrayList<MySkool> MySkoolList = new ArrayList<MySkool>();

        SQLiteDatabase db = this.getReadableDatabase();

        // sort ORDER BY MySkoolEntry.CREATED DESC
        Cursor cursor = db.query(MySkoolEntry.TABLE_NAME, selectAll, null, null, null, null, MySkoolEntry.CREATED + " DESC", null);

        // loop through all rows and adding to list
        if(cursor != null) {
            // Rows are sorted by the created column as text, so they are newest first only when
            // those strings compare in time order; an empty table yields an empty list.
            if (cursor.moveToFirst()) {
                do {
                    MySkool mySkool = new MySkool();
                    mySkool.data.id = cursor.getLong(0);
                    mySkool.data.title = cursor.getString(1);
                    mySkool.data.content = cursor.getString(2);
                    mySkool.data.text = cursor.getString(3);
                    mySkool.data.readmore = cursor.getInt(4) != 0;
                    mySkool.data.created = cursor.getString(5);
                    mySkool.data.creator = cursor.getString(6);
                    mySkool.data.school = cursor.getString(7);

                    MySkoolList.add(mySkool);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Logs the whole list on each call, printing each element through its toString.
        Log.d("DBSoalFeedHelper", "MySkoolList: " + MySkoolList);

        return MySkoolList;
    }

    /**
     * Only checks for the file; it does not open or create the database.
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
