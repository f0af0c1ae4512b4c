/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only the
 * members the app calls. The map is a plain view without tiles; a tap reaches the overlays with the
 * point under it, by a linear projection around the centre and zoom set through the controller.
 */
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Centres the map on the point, which must be given. */
	public void animateTo(GeoPoint point) {
		if (point == null)
			throw new NullPointerException("no point to animate to");
		map.center = point;
		map.postInvalidate();
	}

	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(zoomLevel, map.getMaxZoomLevel()));
		map.postInvalidate();
		return map.zoom;
	}
}
