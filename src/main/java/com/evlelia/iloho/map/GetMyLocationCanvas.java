/*
 * Map screen where the user picks a point and gets it back as the activity result. onCreate binds
 * the views, loadData adds a my-location overlay and a star-marker overlay, and action wires the
 * two buttons. Tapping the map drops a star and asks for confirmation: yes returns RESULT_OK with
 * a "GPS" latitude,longitude string and a reverse-geocoded "ADDRESS", then finishes; no clears the
 * markers. The locate button jumps to the current fix, and the find button geocodes the typed
 * address on a worker thread and moves the map there. onResume and onPause pair location, compass
 * and receiver start and stop.
 */
package com.evlelia.iloho.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;

public class GetMyLocationCanvas extends MapActivity {

	private static final String TAG = "GetMyLocationCanvas";

	private MapView mv = null;
	private ImageButton button_getSelf = null;
	private EditText edittext_address = null;
	private ImageButton button_find = null;

	private MapController mc = null;
	private LocationManager manager = null;
	private MyLocationOverlay mylOverlay = null;
	private LandMarkOverLay landOverlay = null;

	/**
	 * Created and registered anew in each onResume and unregistered in onPause, so every
	 * registration has a matching release.
	 */
	private GlobalReceiver gr = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.get_location_map);

		// Order matters: loadData reads mv set by findView, and onResume later uses the mylOverlay
		// that loadData builds.
		findView();
		loadData();
		action();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location and compass updates run only while the activity is in the foreground; onPause
		// turns them off.
		mylOverlay.enableCompass();
		mylOverlay.enableMyLocation();

		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		registerReceiver(gr, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mylOverlay.disableCompass();
		mylOverlay.disableMyLocation();

		this.unregisterReceiver(gr);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void findView() {
		mv = (MapView) findViewById(R.id.map);
		button_getSelf = (ImageButton) findViewById(R.id.Location_Button_GetMyLocation);
		button_find = (ImageButton) findViewById(R.id.Location_ImageButton_Find);
		edittext_address = (EditText) findViewById(R.id.Location_EditText_Address);
	}

	private void loadData() {
		mc = mv.getController();
		mv.setBuiltInZoomControls(true);

		// My location
		List<Overlay> overlays = mv.getOverlays();
		mylOverlay = new MyLocationOverlay(this, mv);
		// The first-fix callback is empty; the map only moves to the user's position when the
		// locate button is pressed.
		mylOverlay.runOnFirstFix(new Runnable() {
			public void run() {
			}
		});
		overlays.add(mylOverlay);

		// Landmarker
		Drawable icon = getResources().getDrawable(
				android.R.drawable.btn_star_big_on);
		final int width = icon.getMinimumWidth();
		final int height = icon.getMinimumHeight();
		// Centres the star on its point: a 40x40 icon gets bounds -20,-20,20,20.
		icon.setBounds(-width / 2, -height / 2, width / 2, height / 2);

		// Overrides the map-tap handler so a tap anywhere on the map, not only on an existing
		// marker, drops a marker and asks whether to use that point.
		landOverlay = new LandMarkOverLay(icon) {
			@Override
			public boolean onTap(final GeoPoint p, MapView mapView) {
				// The marker is added before the dialog so the user sees the chosen point while
				// answering.
				add(new OverlayItem(p, null, null));
				Log.v(TAG, "on tap ontap");
				new AlertDialog.Builder(GetMyLocationCanvas.this).setMessage(
						R.string.GetMyLocationCanvas_AlertDialog_ChooseThisPoint).setCancelable(
						true).setPositiveButton(R.string.Global_Dialog_Yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Converts microdegrees to degrees, e.g. 25033000 and 121565000
								// give "25.033,121.565".
								String s = p.getLatitudeE6() / 1E6f + ","
										+ p.getLongitudeE6() / 1E6f;
								Log.v(TAG, "s:::" + s);

								Bundle bundle = new Bundle();
								bundle.putString("GPS", s);

								// 設定地址
								Geocoder geo = new Geocoder(
										GetMyLocationCanvas.this);
								Address address = null;
								try {
									// Asks for at most one address; on IOException or no match,
									// address stays null.
									List<Address> found = geo
											.getFromLocation(
													p.getLatitudeE6() / 1E6f,
													p.getLongitudeE6() / 1E6f,
													1);
									if (found != null && found.size() > 0) {
										address = found.get(0);
									}
								} catch (IOException e) {
									e.printStackTrace();
								}

								StringBuffer sb = new StringBuffer();
								if (address != null) {
									// Joins every address line with commas; the bound is inclusive
									// because getMaxAddressLineIndex is the last index, and -1
									// means no lines.
									for (int i = 0; i <= address
											.getMaxAddressLineIndex(); i++) {
										sb.append(address.getAddressLine(i));
										sb.append(",");
									}
								}
								// Drops the trailing comma, e.g. "A,B," becomes "A,B"; with no
								// address lines the ADDRESS extra is null.
								bundle.putString("ADDRESS", sb.length() == 0 ? null : sb.substring(0, sb.length() - 1));
								setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
								finish();
							}
						}).setNegativeButton(R.string.Global_Dialog_No,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears every marker, including the one just dropped.
								removeAll();
							}
						}).show();

				return true;
			}
		};
		overlays.add(landOverlay);
	}

	private void action() {
		button_getSelf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GeoPoint me = mylOverlay.getMyLocation();
				// no fix yet: nowhere to go
				if (me == null)
					return;
				mc.animateTo(me);
				// Shows the user's own position at the closest zoom the map allows.
				mc.setZoom(mv.getMaxZoomLevel());
			}
		});

		button_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The worker thread dismisses this dialog on both branches, whether or not a match
				// is found.
				final ProgressDialog dialog = ProgressDialog.show(
						GetMyLocationCanvas.this, null, null);
				new Thread() {

					@Override
					public void run() {
						String address = edittext_address.getText().toString();
						// Empty text skips geocoding and only closes the progress dialog.
						if (address != null && !address.equals("")) {
							Geocoder geo = new Geocoder(GetMyLocationCanvas.this);
							Address add = null;
							try {
								// Only the first match is used; any exception leaves add null, so
								// the map does not move.
								List<Address> list = geo.getFromLocationName(
										address, 1);
								if (list != null && list.size() > 0) {
									add = list.get(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (add != null) {
								Log.v(TAG, add.toString());

								final Address found = add;
								// the map moves on the main thread
								runOnUiThread(new Runnable() {
									public void run() {
										// Zoom follows how many address lines the match has: last
										// index 0 gives zoom 5, 1 gives 12, 2 gives 15, anything
										// else, including -1 for no lines, gives the map's
										// maximum.
										if (found.getMaxAddressLineIndex() == 0)
											mc.setZoom(5);
										else if (found.getMaxAddressLineIndex() == 1)
											mc.setZoom(12);
										else if (found.getMaxAddressLineIndex() == 2)
											mc.setZoom(15);
										else
											mc.setZoom(mv.getMaxZoomLevel());
										// Address coordinates are degrees; multiplying by 1E6 and
										// truncating gives the microdegree integers GeoPoint
										// takes, e.g. 25.033 becomes 25033000.
										mc.animateTo(new GeoPoint(
												(int) (found.getLatitude() * 1E6),
												(int) (found.getLongitude() * 1E6)));
									}
								});
							}
							dialog.dismiss();
						} else
							dialog.dismiss();
					}
				}.start();
			}
		});
	}
}
