/*
 * Keeps event records in the SQLite table eventerinfo, each stamped with the logged-in user name
 * and an upload status in isupload. A caller builds the adapter with a Context, calls open() to
 * get a writable database, then adds, edits, queries or deletes rows by their _id, and finally
 * calls close(). Adding or editing a row sets isupload to 0, and upLoadingTask, finishTask and
 * erroTask set it to 1, 2 and 3. updateSIDByRowID stores a sid for a row and getSIDByRowID reads
 * it back.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.iloho.data.Data;

/**
 * 数据库设计  存储Eventer相关信息
 *
 */
public class EventerDbAdapter {
	// Database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_SID = "sid";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ICON_URL = "iconurl";
	public static final String KEY_START_DATE = "startdate";
	public static final String KEY_END_DATE = "enddate";
	public static final String KEY_PRIVACY = "privacy";

	public static final String KEY_ISUPLOAD = "isupload";
	public static final String KEY_CREATE_DATE = "createdate";
	public static final String KEY_MODIFY_DATE = "modifydate";

	public static final String DATABASE_TABLE_NAME = "eventerinfo";
	/**
	 * Running this statement again is harmless because of "if not exists". Dates are stored as
	 * INTEGER longs, and addEvent fills createdate and modifydate with System.currentTimeMillis().
	 */
	public static final String DATABASE_CREATE = "create table if not exists eventerinfo("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_USERNAME
			+ " TEXT,"
			+ KEY_SID
			+ " INTEGER,"
			+ KEY_TITLE
			+ " TEXT,"
			+ KEY_ICON_URL
			+ " TEXT,"
			+ KEY_START_DATE
			+ " INTEGER,"
			+ KEY_END_DATE
			+ " INTEGER,"
			+ KEY_PRIVACY
			+ " INTEGER,"
			+ KEY_ISUPLOAD
			+ " INTEGER,"
			+ KEY_CREATE_DATE
			+ " INTEGER," + KEY_MODIFY_DATE + " INTEGER" + ")";

	private Context context = null;

	private DatabaseHelper dbHelper = null;
	/**
	 * Stays null until open() runs, so every query, insert, update and delete, and close(), must
	 * come after open().
	 */
	private SQLiteDatabase db;

	public EventerDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A second call reuses the existing helper and fetches the database from it again. Returning
	 * this lets callers chain, as in new EventerDbAdapter(ctx).open().
	 */
	public EventerDbAdapter open() {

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

	public Cursor queryEvent(String[] columns, 
			String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {

		// The first argument true makes the query DISTINCT; the other arguments go straight to
		// SQLiteDatabase.query, where null means no filter, grouping, ordering or limit.
		return db.query(true, DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	public boolean deleteEventByRowID(long rowID) {
		// The id is quoted, so 5 becomes _id='5', and the INTEGER column's affinity compares it as
		// the number 5. _id is the primary key, so at most one row matches and the result is true
		// only if that row existed.
		return db.delete(DATABASE_TABLE_NAME,
				KEY_ROWID + "='" + rowID + "'", null) > 0;
	}

	public long addEvent(String title, String icon_url, long start_date,
			long end_date, int privacy) {

		ContentValues args = new ContentValues();
		// The user name comes from the shared static Data.nowLoginUserName at the time of the
		// insert, not from a parameter.
		args.put(KEY_USERNAME, Data.nowLoginUserName);
		args.put(KEY_TITLE, title);
		args.put(KEY_ICON_URL, icon_url);
		args.put(KEY_START_DATE, start_date);
		args.put(KEY_END_DATE, end_date);
		args.put(KEY_PRIVACY, privacy);
		// sid is not set here, so it stays NULL until updateSIDByRowID writes it.
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());

		// Returns the new row's _id, or -1 if the insert fails.
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean updateEventInfo(long event_rowid, String title,
			long start_date, long end_date, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_START_DATE, start_date);
		args.put(KEY_END_DATE, end_date);
		args.put(KEY_PRIVACY, privacy);
		// Any edit puts isupload back to 0. username, iconurl, sid and createdate keep their
		// values.
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + event_rowid + "'", null) > 0;
	}

	public long getSIDByRowID(long rowid) {
		long sid;
		Cursor mCursor = queryEvent(null, KEY_ROWID + "='" + rowid + "'",
				null, null, null, null, null);
		// If no row has this _id the cursor is empty, moveToFirst returns false and getLong
		// throws. Callers must therefore pass an id that exists.
		mCursor.moveToFirst();
		sid = mCursor.getLong(mCursor.getColumnIndex(KEY_SID));
		mCursor.close();
		return sid;
	}

	public boolean updateSIDByRowID(long rowid, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + rowid + "'", null) > 0;
	}

	/**
	 * The three status setters differ only in the value they write: 1 here, 3 in erroTask and 2 in
	 * finishTask. None of them changes modifydate.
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
				KEY_ROWID + "='" + rowid + "'", null) > 0;
	}

	public boolean finishTask(long rowid) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, 2);
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + rowid + "'", null) > 0;
	}

}
