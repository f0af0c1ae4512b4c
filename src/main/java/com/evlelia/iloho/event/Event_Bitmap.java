/*
 * Callback interface handing over a bitmap with a review_id string.
 */
package com.evlelia.iloho.event;

import android.graphics.Bitmap;

public interface Event_Bitmap {
	
	public void dealBitmap(Bitmap b, String review_id);
}
