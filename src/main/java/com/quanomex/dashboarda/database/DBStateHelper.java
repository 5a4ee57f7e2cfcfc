/*
 * Keeps a lookup table of state names keyed by numeric id in its own SQLite file. savestate
 * upserts one pair, getStateDetails and getStateId translate in either direction, and getStates
 * returns every stored pair. All reads take cursor columns by their position in selectAll, with
 * _id first and state_name second.
 */
package com.quanomex.dashboarda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanomex.dashboarda.model.State;

import java.io.File;
import java.util.ArrayList;

public class DBStateHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "state.db";
	
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	private static final String SQL_CREATE_ENTRIES = 
			"CREATE TABLE state (" + 
					"_id INTEGER PRIMARY KEY" + COMMA_SEP + 
					"state_name" + TEXT_TYPE + " )";
					
	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS state";
	private String selectAll[] = {"_id" , "state_name"};

	
	public DBStateHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d("DBStateHelper", "db.execSQL: onCreate" + SQL_CREATE_ENTRIES);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Recreating the table empties it, so the states must be saved again after a version bump.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
	
	public void savestate(State state){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", state.id);
		values.put("state_name", state.name);
		// Saving a repeated id replaces the earlier name instead of adding a second row.
		db.insertWithOnConflict("state", null, values,SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public State getStateDetails(long statedId){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("state", selectAll, "_id=?", new String[]{String.valueOf(statedId)},null,null,null,null);
		if(cursor != null){
			// Expects an id that is stored. The columns below are read from the cursor right after
			// moveToFirst, whose result is not checked.
			cursor.moveToFirst();
		}
		State state = new State();
		state.id = cursor.getLong(0);
		state.name = cursor.getString(1);
		return state;
	}
	public long getStateId(String stateName){
		SQLiteDatabase db = this.getReadableDatabase();
		long stateId = 0;
		// state_name is not declared unique. When several rows share a name, the id comes from
		// whichever row the cursor returns first.
		Cursor cursor = db.query("state", selectAll, "state_name=?", new String[] {stateName},null,null,null,null);
		// an unknown state name yields 0
		if (cursor != null && cursor.moveToFirst()) {
			State state = new State();
			stateId = cursor.getLong(0);
			state.name = cursor.getString(1);
		}
		if (cursor != null)
			cursor.close();
		return stateId;
	}
	
	public ArrayList<State> getStates(){
		ArrayList<State> stateList = new ArrayList<State>();
		SQLiteDatabase db = this.getReadableDatabase();
		// No ORDER BY is given, so the list follows whatever row order SQLite returns. An empty
		// table yields an empty list.
		Cursor cursor = db.query("state", selectAll,null,null,null,null,null,null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					State state = new State();
					state.id = cursor.getLong(0);
					state.name = cursor.getString(1);
					stateList.add(state);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return stateList;
	}
	
	/**
	 * Tests for the file without opening it, so calling this never creates the database.
	 */
	public  boolean doesDatabaseExist(Context context) {
	    File dbFile = context.getDatabasePath(DATABASE_NAME);
	    return dbFile.exists();
	 }
}
