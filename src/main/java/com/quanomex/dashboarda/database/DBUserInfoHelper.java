/*
 * Persists the user part of a UserInfo into the user table of its own SQLite file. saveUser copies
 * each field of userInfo.user into the matching column and upserts the row by id; nothing here
 * reads the rows back. The table is created on the first getWritableDatabase call, and onUpgrade
 * drops and rebuilds it after a version bump.
 */
package com.quanomex.dashboarda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanomex.dashboarda.model.UserInfo;

public class DBUserInfoHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "user.db";
	
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * occupation_id is declared INTEGER, while flag-like columns such as is_admin and verified are
	 * TEXT. Numeric values put into those TEXT columns are stored as text.
	 */
	private static final String SQL_CREATE_ENTRIES = 
			"CREATE TABLE user (" + 
					"_id INTEGER PRIMARY KEY" + COMMA_SEP + 
					"site_id" + TEXT_TYPE + COMMA_SEP + 
					"dob" + TEXT_TYPE + COMMA_SEP +
					"gender_id" +  TEXT_TYPE + COMMA_SEP + 
					"occupation_id" + INTEGER_TYPE + COMMA_SEP +
					"email" + TEXT_TYPE + COMMA_SEP + 
					"full_name" + TEXT_TYPE + COMMA_SEP + 
					"verified" + TEXT_TYPE + COMMA_SEP + 
					"email_verified" + TEXT_TYPE + COMMA_SEP +
					"is_admin" + TEXT_TYPE + COMMA_SEP + 
					"is_volunteer" + TEXT_TYPE + COMMA_SEP +
					"poster_group_id" + TEXT_TYPE + COMMA_SEP +
					"poster_group_ownership" + TEXT_TYPE + COMMA_SEP +
					"remember_token" + TEXT_TYPE + COMMA_SEP +
					"created_at" + TEXT_TYPE + COMMA_SEP +
					"updated_at" + TEXT_TYPE + " )";
	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS user";

	
	public DBUserInfoHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// This only logs the create statement. The table itself is built in onCreate when the file
		// is first opened.
		Log.d("DBUserInfoHelper", "db.execSQL: onCreate" + SQL_CREATE_ENTRIES);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
	
	/**
	 * Needs userInfo.user to be non-null, because every value is read through it.
	 */
	public void saveUser(UserInfo userInfo){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", userInfo.user.id);
		values.put("site_id", userInfo.user.site_id);
		values.put("dob", userInfo.user.dob);
		values.put("gender_id", userInfo.user.gender_id);
		values.put("occupation_id", userInfo.user.occupation_id);
		values.put("email", userInfo.user.email);
		values.put("full_name", userInfo.user.full_name);
		values.put("verified", userInfo.user.verified);
		values.put("email_verified", userInfo.user.email_verified);
		values.put("is_admin", userInfo.user.is_admin);
		values.put("is_volunteer", userInfo.user.is_volunteer);
		values.put("poster_group_id", userInfo.user.poster_group_id);
		values.put("poster_group_ownership", userInfo.user.poster_group_ownership);
		values.put("remember_token", userInfo.user.remember_token);
		values.put("created_at", userInfo.user.created_at);
		values.put("updated_at", userInfo.user.updated_at);
		// CONFLICT_REPLACE removes any row with the same _id before inserting. Only one row is
		// kept per user id, and the latest save wins.
		db.insertWithOnConflict("user", null, values,SQLiteDatabase.CONFLICT_REPLACE);		
	}
}
