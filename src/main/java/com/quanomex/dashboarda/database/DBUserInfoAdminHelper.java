/*
 * Persists the admin part of a UserInfo into its own SQLite file, separate from the regular user
 * database. Only writes happen here: saveUser maps each field of userInfo.admin onto a column of
 * the admin table and upserts the row by id.
 */
package com.quanomex.dashboarda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanomex.dashboarda.model.UserInfo;

public class DBUserInfoAdminHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "admin.db";
	
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * Besides _id, activation_code is the only INTEGER column. The rest have TEXT affinity, so
	 * numbers written into them are stored as text.
	 */
	private static final String SQL_CREATE_ENTRIES = 
			"CREATE TABLE admin (" + 
					"_id INTEGER PRIMARY KEY" + COMMA_SEP + 
					"site_id" + TEXT_TYPE + COMMA_SEP + 
					"permissions" + TEXT_TYPE + COMMA_SEP +
					"activated" +  TEXT_TYPE + COMMA_SEP + 
					"activation_code" + INTEGER_TYPE + COMMA_SEP +
					"email" + TEXT_TYPE + COMMA_SEP + 
					"activated_at" + TEXT_TYPE + COMMA_SEP + 
					"last_login" + TEXT_TYPE + COMMA_SEP + 
					"persist_code" + TEXT_TYPE + COMMA_SEP +
					"reset_password_code" + TEXT_TYPE + COMMA_SEP + 
					"first_name" + TEXT_TYPE + COMMA_SEP +
					"last_name" + TEXT_TYPE + COMMA_SEP +
					"region_id" + TEXT_TYPE + COMMA_SEP +
					"created_at" + TEXT_TYPE + COMMA_SEP +
					"updated_at" + TEXT_TYPE + " )";
	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS admin";

	
	public DBUserInfoAdminHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DBUserInfoAdminHelper", "db.execSQL: onCreate");
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards the saved admin row. The row comes back only
		// with the next saveUser call.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
	
	/**
	 * The UserInfo must carry a non-null admin object, because every value is read through
	 * userInfo.admin.
	 */
	public void saveUser(UserInfo userInfo){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", userInfo.admin.id);
		values.put("site_id", userInfo.admin.site_id);
		values.put("permissions", userInfo.admin.permissions);
		values.put("activated", userInfo.admin.activated);
		values.put("activation_code", userInfo.admin.activation_code);
		values.put("email", userInfo.admin.email);
		values.put("activated_at", userInfo.admin.activated_at);
		values.put("last_login", userInfo.admin.last_login);
		values.put("persist_code", userInfo.admin.persist_code);
		values.put("reset_password_code", userInfo.admin.reset_password_code);
		values.put("first_name", userInfo.admin.first_name);
		values.put("last_name", userInfo.admin.last_name);
		values.put("region_id", userInfo.admin.region_id);
		values.put("created_at", userInfo.admin.created_at);
		values.put("updated_at", userInfo.admin.updated_at);
		// Saving an admin whose id is already present replaces the whole row. Any field that is
		// null in the new object becomes NULL instead of keeping its old value.
		db.insertWithOnConflict("admin", null, values,SQLiteDatabase.CONFLICT_REPLACE);
	}
}
