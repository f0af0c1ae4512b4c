/*
 * Wraps the activiyinfo SQLite table. open() obtains a writable database through DatabaseHelper,
 * the other methods insert, query, update and delete rows by their local _id, and close() releases
 * both. Callers must call open() before any other method, because db stays null until then. Rows
 * track upload progress in isupload: 0 after add or edit, 1 from upLoadingTask, 2 from finishTask
 * and 3 from erroTask.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ActivityDbAdapter {
	public static final String DATABASE_TABLE_NAME = "activiyinfo";

	public static final String KEY_ROWID = "_id";// 本地行ID 唯一的

	public static final String KEY_BELONGTO = "belongto";
	
	public static final String KEY_PID = "pid";

	public static final String KEY_SID = "sid";// server的ID

	public static final String KEY_TITLE = "title";

	public static final String KEY_ICONURL = "iconurl";

	public static final String KEY_START_DATE = "startdate";

	public static final String KEY_END_DATE = "enddate";

	public static final String KEY_LOCATION = "location";

	public static final String KEY_PRIVACY = "privacy";

	public static final String KEY_ISUPLOAD = "isupload";

	public static final String KEY_CREATE_DATE = "createdate";

	public static final String KEY_MODIFY_DATE = "modifydate";

	/**
	 * These are the values addActivityByPID stores in belongto; they match Data.BELONGTO_TRIP and
	 * BELONGTO_EVENTER.
	 */
	public final static int BELONG_TRIP = 0;
	public final static int BELONG_EVENTER = 1;

	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase db;

	private Context context = null;

	/**
	 * DatabaseHelper.onCreate also runs this statement. Because it uses create table if not
	 * exists, a changed column list reaches only newly created databases unless
	 * Data.DATABASE_VERSION is raised.
	 */
	public final static String DATABASE_CREATE = "create table if not exists "
			+ DATABASE_TABLE_NAME + "(" + KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_BELONGTO + " INTEGER,"
			+ KEY_PID + " INTEGER," + KEY_SID + " INTEGER," + KEY_TITLE
			+ " TEXT," + KEY_ICONURL + " TEXT," + KEY_START_DATE + " INTEGER,"
			+ KEY_END_DATE + " INTEGER," + KEY_LOCATION + " TEXT,"
			+ KEY_PRIVACY + " INTEGER," + KEY_ISUPLOAD + " INTEGER,"
			+ KEY_CREATE_DATE + " INTEGER," + KEY_MODIFY_DATE + " INTEGER)";

	public ActivityDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Creates the helper once and reuses it, but fetches the writable database on every call, so
	 * calling open() again replaces db.
	 */
	public ActivityDbAdapter open() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	public Cursor queryActivity(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		// Passes distinct=true, so identical result rows are collapsed into one.
		return this.db.query(true, DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Leaves belongto, pid, sid and createdate untouched, and resets isupload to 0 so the edited
	 * row is queued for upload again. The where clause is built as text: rowID 42 gives _id='42',
	 * which matches at most one row because _id is the primary key.
	 */
	public boolean updateActivityByRowID(long rowID, String title,
			String location, long startdate, long enddate, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_LOCATION, location);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_START_DATE, startdate);
		args.put(KEY_END_DATE, enddate);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}

	/**
	 * Returns the new _id, or -1 if the insert fails. sid stays null until updateSidByRowID stores
	 * the server's id.
	 */
	public long addActivityByPID(int belongto, long pID, String title,
			long startdate, long enddate, String location, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_BELONGTO, belongto);
		args.put(KEY_PID, pID);
		args.put(KEY_TITLE, title);
		args.put(KEY_LOCATION, location);
		args.put(KEY_START_DATE, startdate);
		args.put(KEY_END_DATE, enddate);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean deleteActivityByRowID(long rowID) {
		return db.delete(DATABASE_TABLE_NAME, KEY_ROWID + "='" + rowID + "'",
				null) > 0;
	}

	public boolean updateSidByRowID(long rowID, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}

	/**
	 * Reads the first matching row. If no row has this _id, moveToFirst fails and getLong throws.
	 */
	public long getSIDByRowID(long rowID) {
		Cursor mCursor = queryActivity(null, KEY_ROWID + "='" + rowID + "'",
				null, null, null, null, null);
		mCursor.moveToFirst();
		long sid = mCursor.getLong(mCursor.getColumnIndex(KEY_SID));
		mCursor.close();
		return sid;
	}

	public boolean upLoadingTask(long rowID) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 1);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}

	public boolean erroTask(long rowID) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 3);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}

	public boolean finishTask(long rowID) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 2);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}
}
