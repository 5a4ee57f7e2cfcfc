/*
 * Keeps place categories, each an id and a description, in Category.db. saveCategory inserts or
 * replaces a category by id, getCategoryDetails reads one by id, getCategories reads them all, and
 * doesDatabaseExist only checks for the file. The order of selectAll matches the cursor indexes 0
 * and 1 used by both readers.
 */
package com.quanomex.dashboarda.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.quanomex.dashboarda.model.MyPlaceCategory;

import java.io.File;
import java.util.ArrayList;

public class DBMyPlaceCategoryHelper extends SQLiteOpenHelper {

    private String[] selectAll = {
            CategoryEntry._ID,
            CategoryEntry.CATEGORY_DESC
    };

    public static abstract class CategoryEntry implements BaseColumns {

        public static final String TABLE_NAME = "category";
        public static final String CATEGORY_DESC = "category_desc";

        public CategoryEntry() {  }

    }


    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * _ID is the INTEGER PRIMARY KEY, so each category id maps to at most one row.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CategoryEntry.TABLE_NAME + " (" +
                    CategoryEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    CategoryEntry.CATEGORY_DESC + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CategoryEntry.TABLE_NAME;

    /**
     * Raising the version makes onUpgrade drop the table, discarding saved categories.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Category.db";

    public DBMyPlaceCategoryHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Logs on every construction, whether or not the table gets created.
        Log.d("DBMyPlaceCategoryHelper", "db.execSQL: onCreate" + SQL_CREATE_ENTRIES);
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

    public void saveCategory(MyPlaceCategory category) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The category's own id is the key, so with CONFLICT_REPLACE, saving id 3 again replaces
        // its description instead of adding a row.
        values.put(CategoryEntry._ID, category.getId());
        values.put(CategoryEntry.CATEGORY_DESC, category.getDesc());

        db.insertWithOnConflict(CategoryEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public MyPlaceCategory getCategoryDetails(long category_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(CategoryEntry.TABLE_NAME,
                selectAll,
                CategoryEntry._ID + "=?",
                new String[] {String.valueOf(category_id)},
                null, null, null, null);

        // Moves to the single row matching the id, since _ID is the primary key.
        if (cursor != null)
            cursor.moveToFirst();

        MyPlaceCategory category = new MyPlaceCategory();
        category.setId(cursor.getLong(0));
        category.setDesc(cursor.getString(1));

        cursor.close();

        return category;
    }

    public ArrayList<MyPlaceCategory> getCategories() {

        ArrayList<MyPlaceCategory> categoryList = new ArrayList<MyPlaceCategory>();

        SQLiteDatabase db = this.getReadableDatabase();

        // No sort order is given, so rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query(CategoryEntry.TABLE_NAME, selectAll, null, null, null, null, null, null);

        // loop through all rows and adding to list
        if(cursor != null) {
            // An empty table fails moveToFirst and the method returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    MyPlaceCategory category = new MyPlaceCategory();
                    category.setId(cursor.getLong(0));
                    category.setDesc(cursor.getString(1));

                    categoryList.add(category);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return categoryList;
    }

    /**
     * Looks only for the file on disk; it does not open or create the database.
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
