/*
 * Static checks of device state: whether an active network is connected, whether external storage
 * is mounted, and whether the system reports low memory.
 */
package com.evlelia.iloho.test;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class Test {

	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkAvailable(Context ctx) {

		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo gives null when there is no active network, which counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 检查sdcard是不是可用
	 */

	public static boolean isHaveExternalStroge() {

		// 获取可扩展空间的状态

		return Environment.getExternalStorageState().equals(

		Environment.MEDIA_MOUNTED);

	}

	/**
	 * 判断系统内存是否不足
	 */
	private static boolean isLowMemory(Context context) {
		// A null context returns false, meaning not low, without asking the system.
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Reads the system's own low-memory flag that getMemoryInfo fills in.
		return info.lowMemory;
	}

}
