/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only the
 * members the app calls. The map is a plain view without tiles; a tap reaches the overlays with the
 * point under it, by a linear projection around the centre and zoom set through the controller.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	volatile GeoPoint center = new GeoPoint(0, 0);
	volatile int zoom = 3;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getMaxZoomLevel() {
		return 19;
	}

	/** Millionths of a degree a pixel: 256 pixels show the whole world at zoom 0. */
	private double e6PerPixel() {
		return 360e6 / (256 << zoom);
	}

	Point toPixels(GeoPoint p) {
		return new Point((int) (getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) / e6PerPixel()),
				(int) (getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) / e6PerPixel()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(200, 225, 200));
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = new GeoPoint(
					(int) (center.getLatitudeE6() - (event.getY() - getHeight() / 2) * e6PerPixel()),
					(int) (center.getLongitudeE6() + (event.getX() - getWidth() / 2) * e6PerPixel()));
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
			invalidate();
		}
		return true;
	}
}
