/*
 * Opens the shared iloho.db database and defines its schema. Every adapter builds its own helper
 * instance, and all of them point at the same file through Data.DATABASE_NAME. Android's
 * SQLiteOpenHelper calls onCreate when the database is first created and onUpgrade when the stored
 * version is lower than Data.DATABASE_VERSION. Three tables take their DDL from the adapters'
 * constants, while the rest are inline strings here.
 */
package com.evlelia.iloho.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlelia.iloho.data.Data;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Passes a null CursorFactory, so cursors use the default implementation.
	 */
	public DatabaseHelper(Context context) {
		super(context, Data.DATABASE_NAME, null, Data.DATABASE_VERSION);
	}

	/**
	 * Creates all 13 tables, each with an autoincrement _id. Every table except userinfo and
	 * uploadinfo also has isupload, createdate and modifydate columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists userinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,password TEXT,isrememberpassword INTEGER,isautologin INTEGER,iseffect INTEGER,style TEXT,isuploadauto INTEGER,token TEXT);");
		db.execSQL("create table if not exists tripinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,sid INTEGER,title TEXT,iconurl TEXT,description TEXT,departurecity TEXT,finaldestination TEXT,departuredate INTEGER,returndate INTEGER,privacy INTEGER,isupload INTEGER,track INTEGER,createdate INTEGER,modifydate INTEGER)");
		db.execSQL("create table if not exists flightinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,tripid INTEGER,sid INTEGER,title TEXT,iconurl TEXT,airlinename TEXT,departure TEXT,finaldestination TEXT,departuredate INTEGER,returndate INTEGER,privacy INTEGER,cabintype INTEGER,isupload INTEGER,createdate INTEGER,modifydate INTEGER)");
		db.execSQL("create table if not exists hotalinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,tripid INTEGER,sid INTEGER,name TEXT,address TEXT,checkindate INTEGER,checkoutdate INTEGER,privacy INTEGER,isupload INTEGER,createdate INTEGER,modifydate INTEGER)");
		db.execSQL("create table if not exists insuranceinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,tripid INTEGER,sid INTEGER,title TEXT,privacy INTEGER,isupload INTEGER,createdate INTEGER,modifydate INTEGER)");
		db.execSQL(CarDbAdapter.DATABASE_CREATE);
		db.execSQL("create table if not exists todoinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,tripid INTEGER,sid INTEGER,title TEXT,isupload INTEGER,privacy INTEGER,createdate INTEGER,modifydate INTEGER)");
		db.execSQL(ActivityDbAdapter.DATABASE_CREATE);
		db.execSQL("create table if not exists eventerinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,sid INTEGER,title TEXT,iconurl TEXT,startdate INTEGER,enddate INTEGER,privacy INTEGER,isupload INTEGER,createdate INTEGER,modifydate INTEGER)");
		db.execSQL("create table if not exists photoinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,title TEXT,activityid INTEGER,sid INTEGER,location TEXT,url TEXT,iconurl TEXT,localurl TEXT,localiconurl TEXT,isupload INTEGER,privacy INTEGER,createdate INTEGER,modifydate INTEGER)");
		db.execSQL(BlogDbAdapter.DATABASE_CREATE);
		db.execSQL("create table if not exists voiceinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,activityid INTEGER,sid INTEGER,url TEXT,localurl TEXT,title TEXT,location TEXT,isupload INTEGER,privacy INTEGER,createdate INTEGER,modifydate INTEGER)");
		// uploadinfo has its own status column in place of isupload, alongside the type, id and
		// action columns.
		db.execSQL("create table if not exists uploadinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,type TEXT,id INTEGER,action INTEGER,sid INTEGER,status INTEGER,title TEXT,content TEXT,date INTEGER)");

	}

	/**
	 * Drops every table that onCreate makes and then rebuilds them, so any version increase
	 * deletes all stored rows, including the saved login data in userinfo.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS userinfo");
		db.execSQL("DROP TABLE IF EXISTS tripinfo");
		db.execSQL("DROP TABLE IF EXISTS flightinfo");
		db.execSQL("DROP TABLE IF EXISTS hotalinfo");
		db.execSQL("DROP TABLE IF EXISTS insuranceinfo");
		// Uses the adapters' table-name constants, so renaming a table in an adapter keeps this
		// drop in step.
		db.execSQL("DROP TABLE IF EXISTS " + CarDbAdapter.DATABASE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS todoinfo");
		db.execSQL("DROP TABLE IF EXISTS "
				+ ActivityDbAdapter.DATABASE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS eventerinfo");
		db.execSQL("DROP TABLE IF EXISTS photoinfo");
		db.execSQL("DROP TABLE IF EXISTS " + BlogDbAdapter.DATABASE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS voiceinfo");
		db.execSQL("DROP TABLE IF EXISTS uploadinfo");
		// Runs last, so the tables are recreated empty with the current schema.
		onCreate(db);
	}

}
