package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The to-dos of a trip (table todoinfo); tripid is the trip's local row id. */
public class TodoDbAdapter {
	public static final String DATABASE_TABLE_NAME = "todoinfo";

	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase db;

	private Context context = null;

	public TodoDbAdapter(Context context) {
		this.context = context;
	}

	public TodoDbAdapter open() {
		if (dbHelper == null) {
			// The helper is created once per adapter, so open can be called again after close.
			dbHelper = new DatabaseHelper(context);
		}
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	public Cursor queryTodo(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	public long addTodoByTripID(long tripID, String title, int privacy) {
		ContentValues args = todoValues(title, privacy);
		args.put("tripid", tripID);
		// createdate is set only on insert; updates change modifydate alone.
		args.put("createdate", System.currentTimeMillis());
		// insert returns the new row id, or -1 when the insert fails.
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean updateTodoByRowID(long rowID, String title, int privacy) {
		return update(rowID, todoValues(title, privacy));
	}

	private static ContentValues todoValues(String title, int privacy) {
		ContentValues args = new ContentValues();
		args.put("title", title);
		args.put("privacy", privacy);
		args.put("isupload", 0);
		args.put("modifydate", System.currentTimeMillis());
		return args;
	}

	public boolean deleteTodoByRowID(long rowID) {
		// True only when a row with that _id existed and was removed.
		return db.delete(DATABASE_TABLE_NAME, "_id=?",
				new String[] { String.valueOf(rowID) }) > 0;
	}

	public boolean updateSIDByRowID(long rowID, long sid) {
		ContentValues args = new ContentValues();
		args.put("sid", sid);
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
		args.put("isupload", isupload);
		return update(rowID, args);
	}

	private boolean update(long rowID, ContentValues args) {
		// Every single-row change goes through here. The result is false when no row has that _id.
		return db.update(DATABASE_TABLE_NAME, args, "_id=?",
				new String[] { String.valueOf(rowID) }) > 0;
	}
}
