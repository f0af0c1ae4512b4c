/*
 * Stores flight entries in the SQLite table flightinfo, each tied to a trip through tripid and
 * carrying an upload status in isupload. After open() gives a writable database, addFlightByTripID
 * inserts a row, updateFlightByRowID edits it, queryFlight reads rows and deleteFlightByRowID
 * removes one, all keyed on _id; close() releases the database. Inserts and edits set isupload to
 * 0, and upLoadingTask, finishTask and erroTask set it to 1, 2 and 3. updateSIDByRowID records a
 * sid without changing the status.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** 
 * 数据库设计： 存储机票信息
 * 
 *
 */
public class FlightDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TRIPID = "tripid";
	public static final String KEY_SID = "sid";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ICON_URL = "iconurl";
	public static final String KEY_AIRLINE_NAME = "airlinename";
	public static final String KEY_DEPARTURE = "departure";
	public static final String KEY_FINAL_DESTINATION = "finaldestination";
	public static final String KEY_DEPARTURE_DATE = "departuredate";
	public static final String KEY_RETURN_DATE = "returndate";
	public static final String KEY_PRIVACY = "privacy";
	public static final String KEY_CABINTYPE = "cabintype";

	public static final String KEY_ISUPLOAD = "isupload";
	public static final String KEY_CREATE_DATE = "createdate";
	public static final String KEY_MODIFY_DATE = "modifydate";

	public static final String DATABASE_TABLE_NAME = "flightinfo";
	/**
	 * tripid links each flight to a trip. departuredate and returndate are INTEGER longs, and
	 * cabintype and privacy are stored as plain ints. "if not exists" makes it safe to run the
	 * statement on a database where the table is already present.
	 */
	public static final String DATABASE_CREATE = "create table if not exists flightinfo("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_TRIPID
			+ " INTEGER,"
			+ KEY_SID
			+ " INTEGER,"
			+ KEY_TITLE
			+ " TEXT,"
			+ KEY_ICON_URL
			+ " TEXT,"
			+ KEY_AIRLINE_NAME
			+ " TEXT,"
			+ KEY_DEPARTURE
			+ " TEXT,"
			+ KEY_FINAL_DESTINATION
			+ " TEXT,"
			+ KEY_DEPARTURE_DATE
			+ " INTEGER,"
			+ KEY_RETURN_DATE
			+ " INTEGER,"
			+ KEY_PRIVACY
			+ " INTEGER,"
			+ KEY_CABINTYPE
			+ " INTEGER,"
			+ KEY_ISUPLOAD
			+ " INTEGER,"
			+ KEY_CREATE_DATE
			+ " INTEGER,"
			+ KEY_MODIFY_DATE + " INTEGER" + ")";

	private Context context = null;

	private DatabaseHelper dbHelper = null;
	/**
	 * Set only by open(), so every other method depends on open() having run first.
	 */
	private SQLiteDatabase db;

	public FlightDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A repeated call keeps the same helper and reassigns db. Returns this for chaining.
	 */
	public FlightDbAdapter open() {

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database before its helper. It needs a prior open(), because db and dbHelper
	 * start out null.
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	public Cursor queryFlight(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {

		// Passing true asks for DISTINCT rows, and null arguments leave out the matching clause.
		return db.query(true, DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Replaces every editable field in one update. tripid, iconurl, sid and createdate are not
	 * touched.
	 */
	public boolean updateFlightByRowID(long flight_rowid, String title,
			String airline_name, String departure_city,
			String final_destination, long departure_date, long return_date,
			int privacy, int cabintype) {
		
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_AIRLINE_NAME, airline_name);
		args.put(KEY_DEPARTURE, departure_city);
		args.put(KEY_FINAL_DESTINATION, final_destination);
		args.put(KEY_DEPARTURE_DATE, departure_date);
		args.put(KEY_RETURN_DATE, return_date);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_CABINTYPE, cabintype);
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		args.put(KEY_ISUPLOAD, 0);
		// Row id 12 gives the clause _id='12', which matches the INTEGER primary key numerically.
		// The result is true only if the row existed.
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + flight_rowid + "'", null) > 0;
	}

	/**
	 * iconurl and sid are not set, so they start as NULL. Returns the new _id, or -1 if the insert
	 * fails.
	 */
	public long addFlightByTripID(long trip_id, String title,
			String airline_name, String departure_city,
			String final_destination, long departure_date, long return_date,
			int privacy, int cabintype) {
		ContentValues args = new ContentValues();
		args.put(KEY_TRIPID, trip_id);
		args.put(KEY_TITLE, title);
		args.put(KEY_AIRLINE_NAME, airline_name);
		args.put(KEY_DEPARTURE, departure_city);
		args.put(KEY_FINAL_DESTINATION, final_destination);
		args.put(KEY_DEPARTURE_DATE, departure_date);
		args.put(KEY_RETURN_DATE, return_date);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_CABINTYPE, cabintype);
		args.put(KEY_ISUPLOAD, 0);
		// Each timestamp comes from its own System.currentTimeMillis() call, so createdate can end
		// up a millisecond after modifydate.
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());

		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean deleteFlightByRowID(long flight_rowid) {

		// The result is true only when a row with this _id was removed.
		return db.delete(DATABASE_TABLE_NAME,
				KEY_ROWID + "='" + flight_rowid + "'", null) > 0;

	}

	public boolean updateSIDByRowID(long flightrowid, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		// Changes only sid; isupload and modifydate stay as they were.
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + flightrowid + "'", null) > 0;
	}

	public boolean upLoadingTask(long rowid) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 1);
		// Writes 1; erroTask writes 3 and finishTask writes 2. All three leave modifydate as it
		// was.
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
