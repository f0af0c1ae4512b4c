/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only the
 * members the app calls. The map is a plain view without tiles; a tap reaches the overlays with the
 * point under it, by a linear projection around the centre and zoom set through the controller.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Follows the device's fixes (gps, else network) while it is enabled. */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager manager;
	private final MapView map;
	private final List<Runnable> onFirstFix = new ArrayList<Runnable>();
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		map = mapView;
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}

	public boolean enableMyLocation() {
		enabled = true;
		for (String provider : PROVIDERS)
			if (manager.getAllProviders().contains(provider))
				manager.requestLocationUpdates(provider, 0, 0, this);
		runWaiting();
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
		manager.removeUpdates(this);
	}

	public GeoPoint getMyLocation() {
		if (!enabled)
			return null;
		for (String provider : PROVIDERS) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null)
				return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
		}
		return null;
	}

	/** Runs the runnable at once when a fix exists, else at the first fix. */
	public boolean runOnFirstFix(Runnable runnable) {
		onFirstFix.add(runnable);
		runWaiting();
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		runWaiting();
	}

	private void runWaiting() {
		if (getMyLocation() == null)
			return;
		List<Runnable> waiting = new ArrayList<Runnable>(onFirstFix);
		onFirstFix.clear();
		for (Runnable r : waiting)
			r.run();
		map.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint me = getMyLocation();
		if (me != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLUE);
			Point p = mapView.toPixels(me);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
