/*
 * Wraps voiceinfo over a DatabaseHelper; open must come first, and close releases both the
 * database and the helper. addVoiceByActivityID inserts a row for the logged-in user with no
 * title, url or sid, marked as waiting for upload. updateVoiceTitleByRowID edits title and privacy
 * and marks the row as waiting again. The url, sid and upload-status setters change only their own
 * column, so they leave modifydate as it is.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.iloho.data.Data;

/**
 * The user's voice notes (table voiceinfo): the file kept on the phone (localurl), the place it
 * was added at, and the address of the uploaded file (url). activityid -1: not of an activity.
 */
public class VoiceDbAdapter {
	public static final String DATABASE_TABLE_NAME = "voiceinfo";

	public static final String KEY_ROWID = "_id";

	public static final String KEY_USERNAME = "username";

	public static final String KEY_ACTIVITYID = "activityid";

	public static final String KEY_SID = "sid";

	public static final String KEY_URL = "url";

	public static final String KEY_LOCAL_URL = "localurl";

	public static final String KEY_TITLE = "title";

	public static final String KEY_LOCATION = "location";

	public static final String KEY_ISUPLOAD = "isupload";

	public static final String KEY_PRIVACY = "privacy";

	public static final String KEY_CREATE_DATE = "createdate";

	public static final String KEY_MODIFY_DATE = "modifydate";

	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase db;

	private Context context = null;

	public VoiceDbAdapter(Context context) {
		this.context = context;
	}

	public VoiceDbAdapter open() {
		// The helper is created once per adapter; a later open reuses it and reopens the database.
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

	public Cursor queryVoice(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * location is stored as given and may be null.
	 */
	public long addVoiceByActivityID(long activityid, String localurl,
			String location, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_USERNAME, Data.nowLoginUserName);
		args.put(KEY_ACTIVITYID, activityid);
		args.put(KEY_LOCAL_URL, localurl);
		args.put(KEY_LOCATION, location);
		args.put(KEY_PRIVACY, privacy);
		// isupload 0 means a new note waits for its first upload.
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		// Returns the new row id, or -1 when the insert fails; that row id is the local id that
		// upload tasks refer to.
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean updateVoiceTitleByRowID(long rowID, String title,
			int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_PRIVACY, privacy);
		// Editing resets isupload to 0 so the changed title and privacy are uploaded again; url
		// and sid stay as they are.
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return update(rowID, args);
	}

	public boolean updateVoiceURlByRowID(long rowID, String url) {
		ContentValues args = new ContentValues();
		// Touches neither isupload nor modifydate.
		args.put(KEY_URL, url);
		return update(rowID, args);
	}

	public boolean deleteVoiceByRowID(long rowID) {
		// True only when a row with that _id was removed.
		return db.delete(DATABASE_TABLE_NAME, KEY_ROWID + "=?",
				new String[] { String.valueOf(rowID) }) > 0;
	}

	public boolean updateSIDByRowID(long rowID, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		return update(rowID, args);
	}

	public boolean upLoadingTask(long rowID) {
		return setUpload(rowID, 1);
	}

	public boolean finishTask(long rowID) {
		return setUpload(rowID, 2);
	}

	public boolean erroTask(long rowID) {
		return setUpload(rowID, 3);
	}

	private boolean setUpload(long rowID, int isupload) {
		ContentValues args = new ContentValues();
		args.put(KEY_ISUPLOAD, isupload);
		return update(rowID, args);
	}

	private boolean update(long rowID, ContentValues args) {
		// Every single-row change goes through here; the result is false when no row has that _id.
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "=?",
				new String[] { String.valueOf(rowID) }) > 0;
	}
}
