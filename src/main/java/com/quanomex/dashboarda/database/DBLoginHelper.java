/*
 * Stores login results in login.db, one row per user id. addLogin writes a login, replacing any
 * earlier row for the same user, and getLoginInfo reads it back by user id. The column order in
 * selectAll matches the indexes getLoginInfo reads. Raising the version drops the table, so any
 * saved login is lost.
 */
package com.quanomex.dashboarda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.quanomex.dashboarda.model.Login;

public class DBLoginHelper extends SQLiteOpenHelper {

    /**
     * No _ID column here; the order sets the cursor indexes 0 to 9 used in getLoginInfo.
     */
    private String[] selectAll = {
            LoginEntry.USER_ID,
            LoginEntry.IC_NO,
            LoginEntry.EMAIL,
            LoginEntry.FULLNAME,
            LoginEntry.SITE_ID,
            LoginEntry.SITE_CODE,
            LoginEntry.SITE_NAME,
            LoginEntry.TOKEN,
            LoginEntry.SUCCESS,
            LoginEntry.MESSAGE,
    };

    public static abstract class LoginEntry implements BaseColumns {

        public static final String TABLE_NAME = "login";
        public static final String USER_ID = "user_id";
        public static final String IC_NO = "ic_no";
        public static final String EMAIL = "email";
        public static final String FULLNAME = "fullname";
        public static final String SITE_ID = "site_id";
        public static final String SITE_CODE = "site_code";
        public static final String SITE_NAME = "site_name";
        public static final String TOKEN = "token";
        public static final String SUCCESS = "success";
        public static final String MESSAGE = "message";

        public LoginEntry() {  }

    }


    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * user_id is the INTEGER PRIMARY KEY, so it is the row key itself; site_id is the only other
     * integer column, and success is kept as text.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + LoginEntry.TABLE_NAME + " (" +
                    LoginEntry.USER_ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    LoginEntry.IC_NO + TEXT_TYPE + COMMA_SEP +
                    LoginEntry.EMAIL + TEXT_TYPE + COMMA_SEP +
                    LoginEntry.FULLNAME + TEXT_TYPE + COMMA_SEP +
                    LoginEntry.SITE_ID + INTEGER_TYPE + COMMA_SEP +
                    LoginEntry.SITE_CODE + TEXT_TYPE + COMMA_SEP +
                    LoginEntry.SITE_NAME + TEXT_TYPE + COMMA_SEP +
                    LoginEntry.TOKEN + TEXT_TYPE + COMMA_SEP +
                    LoginEntry.SUCCESS + TEXT_TYPE + COMMA_SEP +
                    LoginEntry.MESSAGE + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + LoginEntry.TABLE_NAME;

    /**
     * A higher version triggers onUpgrade, which drops the login table and recreates it empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "login.db";

    public DBLoginHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping first is needed because the CREATE statement fails on an existing table.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public void addLogin(Login login) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // With user_id as primary key and CONFLICT_REPLACE below, logging in again as user 12
        // overwrites the stored token and other fields rather than adding a row.
        values.put(LoginEntry.USER_ID, login.userId);
        values.put(LoginEntry.IC_NO, login.icNo);
        values.put(LoginEntry.EMAIL, login.email);
        values.put(LoginEntry.FULLNAME, login.fullName);
        values.put(LoginEntry.SITE_ID, login.siteId);
        values.put(LoginEntry.SITE_CODE, login.siteCode);
        values.put(LoginEntry.SITE_NAME, login.siteName);
        values.put(LoginEntry.TOKEN, login.token);
        values.put(LoginEntry.SUCCESS, login.success);
        values.put(LoginEntry.MESSAGE, login.message);

        // insert row
        db.insertWithOnConflict(LoginEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Reads the stored login for one user, or null when none is stored.
     */
    public Login getLoginInfo(long user_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        // The user id is passed as a bound argument to the =? placeholder, converted to its
        // decimal string.
        Cursor cursor = db.query(LoginEntry.TABLE_NAME,
                selectAll,
                LoginEntry.USER_ID + "=?",
                new String[] {String.valueOf(user_id)},
                null, null, null, null);

        // When a row is found the cursor is left on it, and since user_id is the primary key that
        // row is the only match.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Login login = new Login();
        // Integer columns are read as strings and parsed back to long.
        login.userId = Long.parseLong(cursor.getString(0));
        login.icNo = cursor.getString(1);
        login.email = cursor.getString(2);
        login.fullName = cursor.getString(3);
        login.siteId = Long.parseLong(cursor.getString(4));
        login.siteCode = cursor.getString(5);
        login.siteName = cursor.getString(6);
        login.token = cursor.getString(7);
        login.success = cursor.getString(8);
        login.message = cursor.getString(9);

        // The cursor is closed once all ten fields are copied into the Login object.
        cursor.close();

        return login;
    }

}
