/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only the
 * members the app calls. The map is a plain view without tiles; a tap reaches the overlays with the
 * point under it, by a linear projection around the centre and zoom set through the controller.
 */
package com.google.android.maps;

public class GeoPoint {
	private final int latitudeE6, longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
