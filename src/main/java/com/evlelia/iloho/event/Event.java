/*
 * Do-nothing implementations of all three callback interfaces, so a subclass overrides only those
 * it needs.
 */
package com.evlelia.iloho.event;

import android.graphics.Bitmap;

public class Event implements Event_Suc, Event_Fal, Event_Bitmap{

	@Override
	public void do_Suc() {
		
	}

	@Override
	public void do_Fal() {
		
	}

	@Override
	public void dealBitmap(Bitmap b, String review_id) {
		
	}


}
