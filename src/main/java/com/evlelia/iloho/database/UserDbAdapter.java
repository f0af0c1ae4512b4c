package com.evlelia.iloho.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.iloho.data.Data;

/**
 * The accounts that have logged in on this phone, with their login flags and settings.
 * iseffect marks the account that logged in last; style is the index of the date style,
 * isuploadauto the upload mode (0 ask, 1 automatic, 2 never).
 */
public class UserDbAdapter {
	public static final String DATABASE_TABLE_NAME = "userinfo";

	public static final String KEY_ROWID = "_id";

	public static final String KEY_USERNAME = "username";

	public static final String KEY_PASSWORD = "password";

	public static final String KEY_IS_REMEMBER_PASSWORD = "isrememberpassword";

	public static final String KEY_IS_AUTO_LOGIN = "isautologin";

	public static final String KEY_IS_EFFECT = "iseffect";

	public static final String KEY_STYLE = "style";

	public static final String KEY_IS_UPLOAD_AUTO = "isuploadauto";

	public static final String KEY_TOKEN = "token";

	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase db;

	private Context context = null;

	public UserDbAdapter(Context context) {
		this.context = context;
	}

	public UserDbAdapter open() {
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

	public Cursor queryUser(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(DATABASE_TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * @return one row a saved account: username, password, isrememberpassword, isautologin,
	 *         iseffect (flags as "1"/"0"), or null when no account is saved
	 */
	public String[][] getAllUsername() {
		Cursor c = db.query(DATABASE_TABLE_NAME, new String[] { KEY_USERNAME,
				KEY_PASSWORD, KEY_IS_REMEMBER_PASSWORD, KEY_IS_AUTO_LOGIN,
				KEY_IS_EFFECT }, null, null, null, null, KEY_ROWID);
		String[][] users = null;
		if (c.getCount() > 0) {
			users = new String[c.getCount()][5];
			for (int i = 0; c.moveToNext(); i++)
				for (int j = 0; j < 5; j++)
					users[i][j] = c.getString(j);
		}
		c.close();
		return users;
	}

	public boolean checkUser(String username, String password) {
		Cursor c = db.query(DATABASE_TABLE_NAME, null, KEY_USERNAME
				+ "=? and " + KEY_PASSWORD + "=?", new String[] { username,
				password }, null, null, null);
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	/**
	 * Saves an account after a login or a register and makes it the only effective one; an
	 * account saved before keeps its date style and upload mode.
	 */
	public void addUser(String username, String password,
			int isrememberpassword, int isautologin, String token) {
		ContentValues args = new ContentValues();
		args.put(KEY_IS_EFFECT, 0);
		db.update(DATABASE_TABLE_NAME, args, null, null);

		args = new ContentValues();
		args.put(KEY_PASSWORD, password);
		args.put(KEY_IS_REMEMBER_PASSWORD, isrememberpassword);
		args.put(KEY_IS_AUTO_LOGIN, isautologin);
		args.put(KEY_IS_EFFECT, 1);
		if (token != null)
			args.put(KEY_TOKEN, token);
		if (db.update(DATABASE_TABLE_NAME, args, KEY_USERNAME + "=?",
				new String[] { username }) == 0) {
			args.put(KEY_USERNAME, username);
			args.put(KEY_STYLE, 0);
			args.put(KEY_IS_UPLOAD_AUTO, 0);
			db.insert(DATABASE_TABLE_NAME, null, args);
		}
	}

	public boolean updateUserIsUploadAuto(int isuploadauto) {
		return updateNowUser(KEY_IS_UPLOAD_AUTO, isuploadauto);
	}

	public boolean updateUserDateSytleSet(int style) {
		return updateNowUser(KEY_STYLE, style);
	}

	public boolean updateUserIsAutoLogin(int isautologin) {
		return updateNowUser(KEY_IS_AUTO_LOGIN, isautologin);
	}

	private boolean updateNowUser(String key, int value) {
		ContentValues args = new ContentValues();
		args.put(key, value);
		return db.update(DATABASE_TABLE_NAME, args, KEY_USERNAME + "=?",
				new String[] { String.valueOf(Data.nowLoginUserName) }) > 0;
	}
}
