/*
 * Holds app-wide constants and mutable static flags shared without any instance. DatabaseHelper
 * opens its file from DATABASE_NAME and DATABASE_VERSION, and BlogDbAdapter stamps each new blog
 * with nowLoginUserName.
 */
package com.evlelia.iloho.data;

public class Data {
	/**
	 * Raising this makes DatabaseHelper.onUpgrade drop and recreate every table, which discards
	 * all stored rows.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "iloho.db";
	public static final String KEY_LOCAL_ROW_ID = "localRowID";
	public static final String PATH_VOICE_FILE = "voice";
	public static final String PATH_PHOTO_FILE = "photo";
	/**
	 * These values match ActivityDbAdapter.BELONG_TRIP and BELONG_EVENTER, which the activity
	 * table stores in belongto.
	 */
	public static final int BELONGTO_TRIP = 0;
	public static final int BELONGTO_EVENTER = 1;

	public static final String model = "android";

	public static final String appName = "ilohoMob";

	public static final String appVersion = "1.01";

	public static boolean DEBUG = true;
	
	public static boolean isOffLine = false;
	public static boolean isHaveGetServer = false;// 是否向服务器请求过数据
	
	public static boolean adShow = false;
	
	public static int DATE_SYTLE = 0;
	public static int IS_UPLOAD_AUTO = 0;

	public static String nowLoginUserName = "demo";
	public static String nowLoginUserPassword = null;
	public static String nowLoginUserToken = null;
	
	public static int COUNT_TRIP_TOTAL = 0;
	public static int COUNT_FLIGHT_TOTAL = 0;
	
	public static Boolean isShowingUploadAlert = false;
	public static Boolean isSureToUploadTask = false;
}
