/*
 * Wraps the tripinfo table over a DatabaseHelper; open is required before use, and close releases
 * both the database and the helper. addTrip and updateTripInfo share tripValues, so both stamp
 * modifydate and reset isupload to 0. Only addTrip sets the owner from Data.nowLoginUserName, the
 * icon, createdate and track 0. The sid read and write, the track flag and the upload status each
 * touch one row by _id.
 */
package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.iloho.data.Data;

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

	public long addTrip(String title, String iconurl, String description,
			String departurecity, String finaldestination, long departuredate,
			long returndate, int privacy) {
		ContentValues args = tripValues(title, description, departurecity,
				finaldestination, departuredate, returndate, privacy);
		// The owner is whoever is logged in at insert time; updates never change it.
		args.put("username", Data.nowLoginUserName);
		args.put("iconurl", iconurl);
		// A new trip starts untracked; updateTrackByRowID changes this later.
		args.put("track", 0);
		args.put("createdate", System.currentTimeMillis());
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(DATABASE_TABLE_NAME, null, args);
	}

	public boolean updateTripInfo(long rowID, String title, String description,
			String departurecity, String finaldestination, long departuredate,
			long returndate, int privacy) {
		// iconurl is not among the fields tripValues sets, so an edit keeps the stored icon.
		return update(rowID, tripValues(title, description, departurecity,
				finaldestination, departuredate, returndate, privacy));
	}

	private static ContentValues tripValues(String title, String description,
			String departurecity, String finaldestination, long departuredate,
			long returndate, int privacy) {
		ContentValues args = new ContentValues();
		args.put("title", title);
		args.put("description", description);
		args.put("departurecity", departurecity);
		args.put("finaldestination", finaldestination);
		args.put("departuredate", departuredate);
		args.put("returndate", returndate);
		args.put("privacy", privacy);
		// Any add or edit marks the trip as waiting for upload again.
		args.put("isupload", 0);
		args.put("modifydate", System.currentTimeMillis());
		return args;
	}

	public boolean deleteTripByRowID(long rowID) {
		return db.delete(DATABASE_TABLE_NAME, "_id=?",
				new String[] { String.valueOf(rowID) }) > 0;
	}

	public boolean updateTrackByRowID(long rowID, boolean isTracking) {
		ContentValues args = new ContentValues();
		args.put("track", isTracking ? 1 : 0);
		return update(rowID, args);
	}

	/** @return the server id of the trip, 0 while it has none or when the trip is gone */
	public long getTripSidByRowID(long rowID) {
		// Only the sid column is read, and the query is by _id, so at most one row comes back.
		Cursor c = db.query(DATABASE_TABLE_NAME, new String[] { "sid" },
				"_id=?", new String[] { String.valueOf(rowID) }, null, null,
				null);
		// A NULL sid also reads as 0, since getLong gives 0 for NULL.
		long sid = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return sid;
	}

	public boolean updateSidByRowID(long rowID, long sid) {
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
		// False when no row has that _id.
		return db.update(DATABASE_TABLE_NAME, args, "_id=?",
				new String[] { String.valueOf(rowID) }) > 0;
	}
}
