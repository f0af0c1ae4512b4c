/*
 * Answers media store calls in the tests from file paths alone, with no table behind them. uriOf
 * turns a file into a content Uri, query hands that Uri's path back as the file's data column, and
 * call turns a path into a file Uri. Inserts, updates and deletes change nothing.
 */
package com.evlelia.iloho;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * The device's media store in the tests: a content Uri whose path names a file gives that file,
 * and a file that is scanned keeps its file Uri.
 */
public class MediaStoreStandIn extends ContentProvider {
	public static final String AUTHORITY = MediaStore.AUTHORITY;

	public static Uri uriOf(File file) {
		return Uri.parse("content://" + AUTHORITY + file.getPath());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Returns one row with one column, whatever the projection, selection or sort order.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		cursor.addRow(new Object[] { uri.getPath() });
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The method name is ignored, and arg is read as a file path.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
