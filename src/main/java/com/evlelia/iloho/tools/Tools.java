package com.evlelia.iloho.tools;

import com.evlelia.iloho.activity.R;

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
}
