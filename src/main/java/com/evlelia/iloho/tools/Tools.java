package com.evlelia.iloho.tools;

import android.util.Base64;

import com.evlelia.iloho.activity.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

	/**
	 * @param isupload the upload state of a row or the status of an upload task:
	 *            0 waiting, 1 uploading, 2 done, 3 failed
	 * @return the drawable that shows it
	 */
	public static int getStatusIconId(int isupload) {
		switch (isupload) {
		case 1:
			return R.drawable.icon_up;
		case 2:
			return R.drawable.icon_right;
		case 3:
			return R.drawable.icon_faile;
		default:
			return R.drawable.icon_waiting;
		}
	}

	/** @return the MD5 digest of the text, 32 hex digits (a file name for a cached image) */
	public static String getMD5Str(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the bytes as Base64 text, for the body of an upload */
	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
