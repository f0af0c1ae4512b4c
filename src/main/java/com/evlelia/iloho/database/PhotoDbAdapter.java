/*
 * Stores photo records in the SQLite table photoinfo, each linked to an activity by activityid and
 * to the logged-in user by username. A photo is first inserted with its local file paths, location
 * and privacy. Its remote url, sid and title are written later by separate update methods that
 * share the same _id lookup. open() must come before any other call and close() after the last
 * one. isupload holds the upload state: it is 0 on insert and after a title edit, and
 * upLoadingTask, finishTask and erroTask set it to 1, 2 and 3.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.iloho.data.Data;

public class PhotoDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ACTIVITYID = "activityid";
	public static final String KEY_SID = "sid";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_URL = "url";
	public static final String KEY_ICON_URL = "iconurl";
	public static final String KEY_LOCAL_URL = "localurl";
	public static final String KEY_LOCAL_ICON_URL = "localiconurl";
	public static final String KEY_PRIVACY = "privacy";

	public static final String KEY_ISUPLOAD = "isupload";
	public static final String KEY_CREATE_DATE = "createdate";
	public static final String KEY_MODIFY_DATE = "modifydate";

	public static final String DATABASE_TABLE_NAME = "photoinfo";
	/**
	 * The columns localurl and localiconurl hold on-device paths, and url and iconurl hold the
	 * values written later. Columns are listed here in a different order from the KEY constants,
	 * which does not matter because ContentValues sets them by name.
	 */
	public static final String DATABASE_CREATE = "create table if not exists photoinfo("
			+ KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_USERNAME
			+ " TEXT,"
			+ KEY_TITLE
			+ " TEXT,"
			+ KEY_ACTIVITYID
			+ " INTEGER,"
			+ KEY_SID
			+ " INTEGER,"
			+ KEY_LOCATION
			+ " TEXT,"
			+ KEY_URL
			+ " TEXT,"
			+ KEY_ICON_URL
			+ " TEXT,"
			+ KEY_LOCAL_URL
			+ " TEXT,"
			+ KEY_LOCAL_ICON_URL
			+ " TEXT,"
			+ KEY_ISUPLOAD
			+ " INTEGER,"
			+ KEY_PRIVACY
			+ " INTEGER,"
			+ KEY_CREATE_DATE
			+ " INTEGER,"
			+ KEY_MODIFY_DATE
			+ " INTEGER"
			+ ")";

	private Context context = null;

	private DatabaseHelper dbHelper = null;
	/**
	 * Null until open(), so calls made before open() fail.
	 */
	private SQLiteDatabase db;

	public PhotoDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Creates the helper on the first call only. Returns this for chaining.
	 */
	public PhotoDbAdapter open() {

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database, then the helper. It needs a prior open().
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	public Cursor queryPhoto(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {

		// The query is DISTINCT, and null arguments drop their clauses.
		return db.query(true, DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	public long addPhotoByActivityID(long activity_id, String local_url,
			String local_icon_url, String location, int privacy) {
		ContentValues args = new ContentValues();
		// The user name is read from the static Data.nowLoginUserName at insert time.
		args.put(KEY_USERNAME, Data.nowLoginUserName);
		args.put(KEY_ACTIVITYID, activity_id);
		args.put(KEY_LOCATION, location);
		args.put(KEY_LOCAL_URL, local_url);
		args.put(KEY_LOCAL_ICON_URL, local_icon_url);
		// title, url, iconurl and sid are not set here, so they stay NULL until the update methods
		// fill them.
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());

		// Returns the new _id, or -1 if the insert fails.
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean deletePhotoByRowID(long photo_rowid) {
		// Row id 9 gives _id='9', compared numerically against the primary key. The result is true
		// when the row existed.
		return db.delete(DATABASE_TABLE_NAME,
				KEY_ROWID + "='" + photo_rowid + "'", null) > 0;
	}

	public boolean updateSIDByRowID(long photo_rowid, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		// Writes only sid; isupload and modifydate keep their values.
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + photo_rowid + "'", null) > 0;
	}

	public boolean updateURLByRowID(long photo_rowid, String url) {
		ContentValues args = new ContentValues();
		// Writes only url, leaving the upload status and modifydate unchanged.
		args.put(KEY_URL, url);
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + photo_rowid + "'", null) > 0;
	}

	public boolean updateTitleByRowID(long photo_rowid, String title,
			int privacy) {
		// Also resets isupload to 0 and sets privacy. modifydate is not written here.
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_PRIVACY, privacy);
		return db.update(DATABASE_TABLE_NAME, args,
				KEY_ROWID + "='" + photo_rowid + "'", null) > 0;

	}

	/**
	 * Writes 1; erroTask writes 3 and finishTask writes 2, each as a single-column update by _id.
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
