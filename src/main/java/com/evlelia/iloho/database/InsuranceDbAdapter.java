/*
 * Stores insurance entries, each holding only a title and a privacy flag, in the SQLite table
 * insuranceinfo, linked to a trip by tripid. The caller opens the adapter, uses the add, update,
 * query and delete methods keyed on _id, then closes it. Adding or editing a row sets isupload to
 * 0, and the three status methods set it to 1, 2 or 3.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 存储保险信息
 * 
 *
 */
public class InsuranceDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TRIPID = "tripid";
	public static final String KEY_SID = "sid";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PRIVACY = "privacy";

	public static final String KEY_ISUPLOAD = "isupload";
	public static final String KEY_CREATE_DATE = "createdate";
	public static final String KEY_MODIFY_DATE = "modifydate";

	public static final String DATABASE_TABLE_NAME = "insuranceinfo";
	/**
	 * The table has the smallest column set of these adapters: tripid, sid, title, privacy,
	 * isupload and the two timestamps. "if not exists" makes running it again a no-op.
	 */
	public static final String DATABASE_CREATE = "create table if not exists insuranceinfo("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_TRIPID
			+ " INTEGER," 
			+ KEY_SID
			+ " INTEGER,"
			+ KEY_TITLE
			+ " TEXT,"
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
	 * Must be filled by open() before any other call.
	 */
	private SQLiteDatabase db;

	public InsuranceDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Reuses the helper on a later call and refreshes db. Returns this for chaining.
	 */
	public InsuranceDbAdapter open() {

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Requires a prior open(); closes the database, then the helper.
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	public Cursor queryInsurance(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {

		// Runs a DISTINCT query; null arguments mean no clause.
		return db.query(true, DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Changes title and privacy, resets isupload to 0 and updates modifydate. tripid, sid and
	 * createdate stay. The result is true only if the row existed.
	 */
	public boolean updateInsuranceByRowID(long insurance_rowid, String title, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='"
				+ insurance_rowid + "'", null) > 0;
	}

	/**
	 * sid starts as NULL. The two timestamps come from separate clock reads.
	 */
	public long addInsuranceByTripID(long trip_id, String title, int privacy) {
		
		ContentValues args = new ContentValues();
		args.put(KEY_TRIPID, trip_id);
		args.put(KEY_TITLE, title);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());

		// Returns the new _id, or -1 if the insert fails.
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean deleteInsuranceByRowID(long insurance_rowid) {

		// Row id 7 gives _id='7'. The result is true when that row was removed.
		return db.delete(DATABASE_TABLE_NAME,
				KEY_ROWID + "='" + insurance_rowid + "'", null) > 0;
	}

	public boolean updateSIDByRowID(long insurancerowid, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		// Only sid changes; the upload status is left as it was.
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + insurancerowid + "'", null) > 0;
	}

	/**
	 * Writes 1; erroTask writes 3 and finishTask writes 2, each by the same single-column update.
	 */
	public boolean upLoadingTask(long rowid) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 1);	
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + rowid + "'", null) > 0;
	}

	public boolean erroTask(long rowid) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 3);
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + rowid  + "'", null) > 0;
	}

	public boolean finishTask(long rowid) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 2);
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + rowid  + "'", null) > 0;
	}

}
