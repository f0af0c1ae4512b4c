/*
 * Manages the carinfo table, whose rows belong to a trip through tripid. open() lazily builds a
 * DatabaseHelper and fetches a writable database, which every query and write then uses until
 * close(). Each write matches rows by local _id. isupload moves from 0 on add or edit to 1, 2 or 3
 * through the three task methods.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CarDbAdapter {
	public static final String DATABASE_TABLE_NAME = "carinfo";
	
	public static final String KEY_ROWID = "_id";// 本地行ID 唯一的

	public static final String KEY_TRIPID = "tripid";
	   
	public static final String KEY_SID = "sid";// server的ID
	
	public static final String KEY_TITLE = "title";

	public static final String KEY_PRIVACY = "privacy";
	    
	public static final String KEY_ISUPLOAD = "isupload";
	
	public static final String KEY_CREATE_DATE= "createdate";
	
	public static final String KEY_MODIFY_DATE= "modifydate";

	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase db;

	private Context context = null;

	/**
	 * DatabaseHelper.onCreate runs this statement, and onUpgrade drops the table through
	 * DATABASE_TABLE_NAME, so both follow any change made here.
	 */
	public final static String DATABASE_CREATE = "create table if not exists "
			+ DATABASE_TABLE_NAME + "(" + KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TRIPID + " INTEGER,"
			+ KEY_SID + " INTEGER," + KEY_TITLE + " TEXT," + KEY_PRIVACY
			+ " INTEGER," + KEY_ISUPLOAD + " INTEGER," + KEY_CREATE_DATE
			+ " INTEGER," + KEY_MODIFY_DATE + " INTEGER)";

	public CarDbAdapter(Context context) {
		this.context = context;
	}

	public CarDbAdapter open() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Throws if open() was never called, because db and dbHelper are still null.
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	public Cursor queryCar(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return this.db.query(true, DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Resets isupload to 0 and sets modifydate to now, leaving tripid, sid and createdate as they
	 * were.
	 */
	public boolean updateCarByRowID(long rowID, String title, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}

	/**
	 * createdate and modifydate come from two separate clock reads, so they can differ by a
	 * millisecond. Returns the new _id, or -1 on failure.
	 */
	public long addCarByTripID(long tripID, String title, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_TRIPID, tripID);
		args.put(KEY_TITLE, title);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	/**
	 * Returns true only if a row with this _id existed and was removed.
	 */
	public boolean deleteCarByRowID(long rowID) {
		return db.delete(DATABASE_TABLE_NAME,
				KEY_ROWID + "='" + rowID + "'", null) > 0;
	}

	public boolean updateSIDByRowID(long rowID, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}
	
	/**
	 * Each task method overwrites only isupload and returns false when no row has the given _id.
	 */
	public boolean upLoadingTask(long rowID) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 1);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID+"='"+rowID+"'",null) > 0;
	}
	
	public boolean erroTask(long rowID) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 3);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID+"='"+rowID+"'",null) > 0;
	}
	
	public boolean finishTask(long rowID) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 2);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID+"='"+rowID+"'",null) > 0;
	}
}
