/*
 * Robolectric runs these methods in place of Geocoder's, so lookups in the tests search a static
 * list that add fills. The list belongs to the class and nothing here removes entries, so places
 * stay for every later test in the same run.
 */
package com.evlelia.iloho;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder in the tests: it knows the places that a test gives it. */
@Implements(Geocoder.class)
public class Places {
	private static final List<Address> places = new ArrayList<Address>();

	public static void add(String line, double latitude, double longitude) {
		Address place = new Address(Locale.US);
		place.setAddressLine(0, line);
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		places.add(place);
	}

	@Implementation
	protected static boolean isPresent() {
		// Reports a geocoder as present even on a device that has none.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		// Returns the first place whose first address line contains name as a substring, so Rome
		// finds Rome, Italy. max is ignored, and at most one place comes back.
		for (Address place : places)
			if (place.getAddressLine(0).contains(name))
				return Collections.singletonList(place);
		return Collections.emptyList();
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int max) {
		// A fix within 1e-4 degrees on both axes counts as a match, so 48.85005, 2.35 finds a
		// place added at 48.85, 2.35.
		for (Address place : places)
			if (Math.abs(place.getLatitude() - latitude) < 1e-4 && Math.abs(place.getLongitude() - longitude) < 1e-4)
				return Collections.singletonList(place);
		return Collections.emptyList();
	}
}
