package com.google.android.maps;

/** Reads where the map stand-in is centred, as a person sees it on the screen. */
public class MapCentre {
	public static String of(MapView map) {
		return map.center.getLatitudeE6() + "," + map.center.getLongitudeE6();
	}
}
