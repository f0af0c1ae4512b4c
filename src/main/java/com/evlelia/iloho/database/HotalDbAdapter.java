/*
 * Stores hotel stays in the SQLite table hotalinfo, one row per stay, linked to a trip by tripid
 * and holding check-in and check-out dates as longs. open() must run first to get a writable
 * database. After that addHotalByTripID, updateHotalByRowID, queryHotal and deleteHotalByRowID
 * work on rows by _id, and close() releases the database. Inserts and edits reset isupload to 0,
 * upLoadingTask, finishTask and erroTask write 1, 2 and 3, and updateSIDByRowID stores a sid
 * alone.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 存储酒店信息
 * 
 *
 */
public class HotalDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TRIPID = "tripid";
	public static final String KEY_SID = "sid";
	public static final String KEY_NAME = "name";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_CHECKIN_DATE = "checkindate";
	public static final String KEY_CHECKOUT_DATE = "checkoutdate";
	public static final String KEY_PRIVACY = "privacy";

	public static final String KEY_ISUPLOAD = "isupload";
	public static final String KEY_CREATE_DATE = "createdate";
	public static final String KEY_MODIFY_DATE = "modifydate";

	public static final String DATABASE_TABLE_NAME = "hotalinfo";
	/**
	 * _id autoincrements, so deleted ids are not handed out again. "if not exists" lets the
	 * statement run against an existing table without error.
	 */
	public static final String DATABASE_CREATE = "create table if not exists hotalinfo("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_TRIPID
			+ " INTEGER,"
			+ KEY_SID
			+ " INTEGER,"
			+ KEY_NAME			
			+ " TEXT,"
			+ KEY_ADDRESS
			+ " TEXT,"
			+ KEY_CHECKIN_DATE
			+ " INTEGER,"
			+ KEY_CHECKOUT_DATE
			+ " INTEGER,"
			+ KEY_PRIVACY
			+ " INTEGER,"
			+ KEY_ISUPLOAD
			+ " INTEGER,"
			+ KEY_CREATE_DATE
			+ " INTEGER,"
			+ KEY_MODIFY_DATE
			+ " INTEGER" + ")";

	private Context context = null;

	private DatabaseHelper dbHelper = null;
	/**
	 * Null until open(), so calls made before open() fail.
	 */
	private SQLiteDatabase db;

	public HotalDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Creates the helper only once and takes the database from it on every call. Returns this for
	 * chaining.
	 */
	public HotalDbAdapter open() {

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database, then the helper. It must follow open().
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	public Cursor queryHotal(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {

		// The query is DISTINCT; null arguments drop their clauses.
		return db.query(true, DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Overwrites the name, address, dates and privacy, resets isupload to 0 and stamps modifydate.
	 * tripid, sid and createdate are kept.
	 */
	public boolean updateHotalByRowID(long hotal_rowid, String hotalname,
			String hotaladdress, long indate, long outdate, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, hotalname);
		args.put(KEY_ADDRESS, hotaladdress);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_CHECKIN_DATE, indate);
		args.put(KEY_CHECKOUT_DATE, outdate);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());

		// Row id 3 becomes _id='3', and the INTEGER column's affinity compares it as a number.
		// Returns true when the row existed.
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='"
				+ hotal_rowid + "'", null) > 0;
	}

	/**
	 * sid is left NULL until updateSIDByRowID runs. createdate and modifydate both come from the
	 * current time.
	 */
	public long addHotalByTripID(long trip_id, String hotalname,
			String hotaladdress, long indate, long outdate, int privacy) {

		ContentValues args = new ContentValues();
		args.put(KEY_TRIPID, trip_id);
		args.put(KEY_NAME, hotalname);
		args.put(KEY_ADDRESS, hotaladdress);
		args.put(KEY_CHECKIN_DATE, indate);
		args.put(KEY_CHECKOUT_DATE, outdate);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());

		// Returns the new _id, or -1 if the insert fails.
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean deleteHotalByRowID(long hotal_rowid) {

		// _id is the primary key, so at most one row is deleted.
		return db.delete(DATABASE_TABLE_NAME,
				KEY_ROWID + "='" + hotal_rowid + "'", null) > 0;
	}

	public boolean updateSIDByRowID(long hotalrowid, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		// Writes only sid, leaving isupload and modifydate unchanged.
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + hotalrowid + "'", null) > 0;
	}

	public boolean upLoadingTask(long rowid) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 1);
		// Writes 1. erroTask and finishTask follow the same pattern with 3 and 2.
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowid
				+ "'", null) > 0;
	}

	public boolean erroTask(long rowid) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 3);
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + rowid + "'", null) > 0;
	}

	public boolean finishTask(long rowid) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 2);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowid
				+ "'", null) > 0;
	}

}
