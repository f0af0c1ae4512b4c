/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only the
 * members the app calls. The map is a plain view without tiles; a tap reaches the overlays with the
 * point under it, by a linear projection around the centre and zoom set through the controller.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
