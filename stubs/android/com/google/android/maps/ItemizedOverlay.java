/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only the
 * members the app calls. The map is a plain view without tiles; a tap reaches the overlays with the
 * point under it, by a linear projection around the centre and zoom set through the controller.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	public void setDrawFocusedItem(boolean drawFocusedItem) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items anew from createItem. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.toPixels(item.point);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
