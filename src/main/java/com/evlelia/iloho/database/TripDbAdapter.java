package com.evlelia.iloho.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The user's trips (table tripinfo). isupload: 0 waiting, 1 uploading, 2 uploaded, 3 failed;
 * track 1 while the trip's GPS track is recorded.
 */
public class TripDbAdapter {
	public static final String DATABASE_TABLE_NAME = "tripinfo";

	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase db;

	private Context context = null;

	public TripDbAdapter(Context context) {
		this.context = context;
	}

	public TripDbAdapter open() {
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

	public Cursor queryTrip(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}
}
