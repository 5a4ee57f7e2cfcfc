/*
 * Stores MySoal feed items in a local SQLite file, one row per item keyed by id. saveFeed flattens
 * the nested mail object into a row and upserts it, and getFeeds rebuilds a MySoal from every row,
 * sorted by the created text in descending order. The schema, the selectAll array and the
 * positional reads in getFeeds must list their columns in the same order. The file is opened on
 * the first getWritableDatabase or getReadableDatabase call, and onCreate runs at that point if
 * the file is new.
 */
package com.quanomex.dashboarda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanomex.dashboarda.model.MySoal;

import java.io.File;
import java.util.ArrayList;

public class DBSoalFeedHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "mysoal.db";
	
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * Only id is typed INTEGER. Every other column has TEXT affinity, so numeric fields written by
	 * saveFeed, such as user_id, are stored as text, and any ordering on them compares strings.
	 */
	private static final String SQL_CREATE_ENTRIES = 
			"CREATE TABLE mysoal (" + 
					"id INTEGER PRIMARY KEY" + COMMA_SEP + 
					"user_id" + TEXT_TYPE + COMMA_SEP +
					"title" + TEXT_TYPE + COMMA_SEP + 
					"content" + TEXT_TYPE + COMMA_SEP + 
					"created" +  TEXT_TYPE + COMMA_SEP + 
					"category" + TEXT_TYPE + COMMA_SEP +
					"folders" + TEXT_TYPE + COMMA_SEP + 
					"ori_date" + TEXT_TYPE + COMMA_SEP + 
					"ori_time" + TEXT_TYPE + COMMA_SEP + 
					"email" + TEXT_TYPE + COMMA_SEP +
					"summary" + TEXT_TYPE + COMMA_SEP + 
					"sender" + TEXT_TYPE + COMMA_SEP +
					"date" + TEXT_TYPE + COMMA_SEP +
					"comment" + TEXT_TYPE + COMMA_SEP +
					"author" + TEXT_TYPE + " )";
	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS mysoal";
	/**
	 * The order of this array fixes the cursor indices 0 to 14 that getFeeds reads by position.
	 */
	private String selectAll[] = {"id", "user_id","title" ,"content" ,"created" , 
			"category","folders" ,"ori_date" , "ori_time",
			"email" ,"summary" ,"sender" , "date",
			"comment" , "author"};

	
	public DBSoalFeedHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d("DBSoalFeedHelper", "db.execSQL: onCreate" + SQL_CREATE_ENTRIES);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table and recreates it empty, so every stored feed is lost. This runs only
		// when DATABASE_VERSION is raised above the version recorded in the file.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
	
	public void saveFeed(MySoal mySoal){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", mySoal.mail.id);
		values.put("user_id", mySoal.mail.user_id);
		values.put("title", mySoal.mail.title);
		values.put("content", mySoal.mail.content);
		values.put("created", mySoal.mail.created);
		values.put("category", mySoal.mail.category);
		values.put("folders", mySoal.mail.folders);
		values.put("ori_date", mySoal.mail.ori_date);
		values.put("ori_time", mySoal.mail.ori_time);
		values.put("email", mySoal.mail.email);
		values.put("summary", mySoal.mail.summary);
		values.put("sender", mySoal.mail.sender);
		values.put("date", mySoal.mail.date);
		values.put("comment", mySoal.mail.comment);
		values.put("author", mySoal.mail.author);
		// CONFLICT_REPLACE makes this an upsert. Saving an item whose id already exists replaces
		// the old row, so saving the same feed twice leaves one row.
		db.insertWithOnConflict("mysoal", null, values,SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public ArrayList<MySoal> getFeeds(){
		MySoal msoal = null;
		ArrayList<MySoal> mySoalList = new ArrayList<MySoal>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Ordering on created compares text, not numbers or times. With DESC, the value "9" comes
		// before "10" because '9' sorts after '1'.
		Cursor cursor = db.query("mysoal", selectAll,null,null,null,null,"created DESC",null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					msoal = new MySoal();
					msoal.mail.id = cursor.getLong(0);
					msoal.mail.user_id = cursor.getLong(1);
					msoal.mail.title = cursor.getString(2);
					msoal.mail.content = cursor.getString(3);
					msoal.mail.created = cursor.getString(4);
					msoal.mail.category = cursor.getString(5);
					msoal.mail.folders = cursor.getString(6);
					msoal.mail.ori_date = cursor.getString(7);
					msoal.mail.ori_time = cursor.getString(8);
					msoal.mail.email = cursor.getString(9);
					msoal.mail.summary = cursor.getString(10);
					msoal.mail.sender = cursor.getString(11);
					msoal.mail.date = cursor.getString(12);
					msoal.mail.comment = cursor.getInt(13);
					msoal.mail.author = cursor.getString(14);
					mySoalList.add(msoal);
				}while(cursor.moveToNext());
			}
			// An empty table leaves moveToFirst false, so the method returns an empty list rather
			// than null.
			cursor.close();
		}
		Log.d("DBSoalFeedHelper","mySoalList: " +mySoalList);
		return mySoalList;
	}
	
	/**
	 * Checks only for the file on disk and does not open it, so it reports whether the database
	 * has been created without creating it as a side effect.
	 */
	public  boolean doesDatabaseExist(Context context) {
	    File dbFile = context.getDatabasePath(DATABASE_NAME);
	    return dbFile.exists();
	 }
	
	
}
