/*
 * Shows the static help layout without a title bar and, while in front, listens for
 * GlobalReceiver's upload broadcasts.
 */
package com.evlelia.iloho.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

public class GlobalHelpCanvas extends Activity {
	private GlobalReceiver gr=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.help);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and removed on pause, so the prompt can appear only while this
		// screen is visible.
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		this.registerReceiver(gr, mFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(gr);
	}
}
