package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.iloho.data.Data;

/**
 * The queue of changes waiting for the server: one row a task.
 * type is the table of the changed row, id its local row id, sid its server id (for a delete);
 * action 0 add, 1 update, 3 delete; status 0 waiting, 1 uploading, 2 finished, 3 error.
 */
public class UploadDbAdapter {
	public static final String DATABASE_TABLE_NAME = "uploadinfo";

	public static final String KEY_ROWID = "_id";

	public static final String KEY_USERNAME = "username";

	public static final String KEY_TYPE = "type";

	public static final String KEY_ID = "id";

	public static final String KEY_ACTION = "action";

	public static final String KEY_SID = "sid";

	public static final String KEY_STATUS = "status";

	public static final String KEY_TITLE = "title";

	public static final String KEY_CONTENT = "content";

	public static final String KEY_DATE = "date";

	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase db;

	private Context context = null;

	public UploadDbAdapter(Context context) {
		this.context = context;
	}

	public UploadDbAdapter open() {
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

	/** Rows come in insertion order unless orderBy says otherwise. */
	public Cursor queryTask(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	public long addTaskByID(String type, long id, int action, long sid,
			String title, String content) {
		ContentValues args = new ContentValues();
		args.put(KEY_USERNAME, Data.nowLoginUserName);
		args.put(KEY_TYPE, type);
		args.put(KEY_ID, id);
		args.put(KEY_ACTION, action);
		args.put(KEY_SID, sid);
		args.put(KEY_STATUS, 0);
		args.put(KEY_TITLE, title);
		args.put(KEY_CONTENT, content);
		args.put(KEY_DATE, System.currentTimeMillis());
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean deleteTask(long rowID) {
		return db.delete(DATABASE_TABLE_NAME, KEY_ROWID + "=?",
				new String[] { String.valueOf(rowID) }) > 0;
	}

	/** Removes the finished tasks of the user who is logged in. */
	public int deleteAllCompletedTask() {
		return db.delete(DATABASE_TABLE_NAME, KEY_STATUS + "=2 and "
				+ KEY_USERNAME + "=?",
				new String[] { String.valueOf(Data.nowLoginUserName) });
	}

	public boolean uploadingTask(long rowID) {
		return setStatus(rowID, 1);
	}

	public boolean finishTask(long rowID) {
		return setStatus(rowID, 2);
	}

	public boolean erroTask(long rowID) {
		return setStatus(rowID, 3);
	}

	private boolean setStatus(long rowID, int status) {
		ContentValues args = new ContentValues();
		args.put(KEY_STATUS, status);
		return db.update(DATABASE_TABLE_NAME, args, KEY_ROWID + "=?",
				new String[] { String.valueOf(rowID) }) > 0;
	}
}
