/*
 * Manages the bloginfo SQLite table with the same open/close life cycle as the other adapters:
 * open() must come before any query or write, and close() closes both the database and its helper.
 * Each blog is tied to an activity by activityid and stamped with the current login name. Its
 * isupload flag is set to 0 on add or edit, then to 1, 2 or 3 by upLoadingTask, finishTask and
 * erroTask.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.iloho.data.Data;

public class BlogDbAdapter {
	public static final String DATABASE_TABLE_NAME = "bloginfo";

	public static final String KEY_ROWID = "_id";// 本地行ID 唯一的

	public static final String KEY_USERNAME = "username";

	public static final String KEY_ACTIVITYID = "activityid";

	public static final String KEY_SID = "sid";

	public static final String KEY_TITLE = "title";

	public static final String KEY_CONTENT = "content";

	public static final String KEY_PRIVACY = "privacy";

	public static final String KEY_ISUPLOAD = "isupload";

	public static final String KEY_CREATE_DATE = "createdate";

	public static final String KEY_MODIFY_DATE = "modifydate";

	private SQLiteDatabase db;

	private Context context = null;

	private DatabaseHelper dbHelper = null;

	/**
	 * DatabaseHelper.onCreate runs this statement. Because it uses create table if not exists,
	 * edits reach only newly created databases unless Data.DATABASE_VERSION is raised.
	 */
	public final static String DATABASE_CREATE = "create table if not exists "
			+ DATABASE_TABLE_NAME + "(" + KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_USERNAME + " TEXT,"
			+ KEY_ACTIVITYID + " INTEGER," + KEY_SID + " INTEGER," + KEY_TITLE
			+ " TEXT," + KEY_CONTENT + " TEXT," + KEY_PRIVACY + " INTEGER,"
			+ KEY_ISUPLOAD + " INTEGER," + KEY_CREATE_DATE + " INTEGER,"
			+ KEY_MODIFY_DATE + " INTEGER)";

	public BlogDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Builds the helper only on the first call; each call fetches the writable database again.
	 */
	public BlogDbAdapter open() {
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

	public Cursor queryBlog(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return this.db.query(true, DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Rewrites only title, content and privacy, refreshes modifydate, and resets isupload to 0 so
	 * the edit is queued again. Returns true when the _id matched a row.
	 */
	public boolean updateBlogByRowID(long rowID, String title, String content,
			int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_CONTENT, content);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}

	/**
	 * username is read from Data.nowLoginUserName at insert time, so it must be set before blogs
	 * are added. Returns the new _id, or -1 on failure.
	 */
	public long addBlogByActivityID(long activityID, String title,
			String content, int privacy) {
		ContentValues args = new ContentValues();
		args.put(KEY_USERNAME, Data.nowLoginUserName);
		args.put(KEY_ACTIVITYID, activityID);
		args.put(KEY_TITLE, title);
		args.put(KEY_CONTENT, content);
		args.put(KEY_PRIVACY, privacy);
		args.put(KEY_ISUPLOAD, 0);
		args.put(KEY_CREATE_DATE, System.currentTimeMillis());
		args.put(KEY_MODIFY_DATE, System.currentTimeMillis());
		return db.insert(DATABASE_TABLE_NAME, null, args);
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

	/**
	 * Deletes at most one row; the id is quoted into the clause, so 7 gives _id='7'.
	 */
	public boolean deleteBlogByRowID(long rowID) {
		return db.delete(DATABASE_TABLE_NAME, KEY_ROWID + "='" + rowID + "'",
				null) > 0;
	}

	/**
	 * Stores the server's id for the row and leaves isupload unchanged.
	 */
	public boolean updateSIDByRowID(long rowID, long sid) {
		ContentValues args = new ContentValues();
		args.put(KEY_SID, sid);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "='" + rowID
				+ "'", null) > 0;
	}
}
