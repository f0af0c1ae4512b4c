/*
 * Keeps a list of map markers drawn with one default icon. add and removeAll change the list and
 * then call populate, so the ItemizedOverlay base rereads the markers through size and createItem.
 */
package com.evlelia.iloho.map;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class LandMarkOverLay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> list = new ArrayList<OverlayItem>();
	Drawable defaultDrawable = null;
	Paint paint = null;
	Point start = null;
	Point end = null;

	public LandMarkOverLay(Drawable defaultMarker) {
		super(defaultMarker);
		setDrawFocusedItem(true);
		// populate runs here as well, so the base class starts with the empty list's count of
		// zero.
		populate();

		this.defaultDrawable = defaultMarker;
	}

	public void add(OverlayItem overlay) {
		list.add(overlay);
		populate();
	}

	public void removeAll() {
		list.removeAll(list);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return list.get(i);
	}

	@Override
	public int size() {
		return list.size();
	}

}
