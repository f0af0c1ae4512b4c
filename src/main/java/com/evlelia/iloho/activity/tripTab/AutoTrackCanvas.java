/*
 * Map screen for one trip that shows the device position, looks up a typed address, and switches
 * background tracking by TrackService on or off. The trip's belongto value and row id come from
 * the intent extras and are saved to shared preferences. When the screen is reopened from the
 * tracking notification, whose intent carries no extras, it reads them back from there. onCreate
 * opens three database adapters that stay open until onDestroy, reads the trip's title and track
 * flag, then runs findView, loadData and action in that order. The track toggle writes the flag to
 * the trip row, starts or stops the service, and shows or cancels a notification with id NID.
 */
package com.evlelia.iloho.activity.tripTab;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.ActivityDbAdapter;
import com.evlelia.iloho.database.TripDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.service.TrackService;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoTrackCanvas extends MapActivity {

	private final static String TAG = "AutoTrackCanvas";
	/**
	 * Name of the private preferences file that keeps belongto and the row id between launches.
	 */
	private final static String SAVEING_SETTING = "iloho_autotrack_setting";
	/**
	 * Shared by showNotification and cancel, so that turning tracking off removes the same
	 * notification.
	 */
	private final static int NID = 1;
	
	private MapView mv = null;
	private ImageButton button_getSelf = null;
	private ImageButton button_track = null;
	private EditText edittext_address = null;
	private ImageButton button_find = null;
	
	private MapController mc = null;
	private MyLocationOverlay mylOverlay = null;
	
	private int belongto = 0;
	private long pid = 0;
	
	private NotificationManager notificationManager = null;
	/**
	 * Mirrors the trip row's track column: read in onCreate, written back on every toggle.
	 */
	private boolean isTracking = false;

	//*******************************
	//variables about tracking
	//*******************************
	private Timer timer = null;
	private TimerTask task = null;
	private ActivityDbAdapter activitydb = null;
	private UploadDbAdapter uploaddb = null;
	private TripDbAdapter tripdb = null;
	
	//--------------------
	//track activity
	//--------------------
	private String initTitle = null;
	/**
	 * Last position string recorded by track(); a new activity is stored only when the position
	 * string differs from this one.
	 */
	private String oldLocation = null;
	
	private GlobalReceiver gr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_location_map);
		
		Bundle bundle = getIntent().getExtras();
		// With extras, the values are saved for later; without them, the saved values are used, or
		// 0 if none were ever stored.
		if (bundle != null){
			belongto = bundle.getInt("belongto");
			pid = bundle.getLong(Data.KEY_LOCAL_ROW_ID); 
			
			//write the params in the intent to the file.
			SharedPreferences setting = getSharedPreferences(SAVEING_SETTING, MODE_PRIVATE);
			setting.edit().putInt("belongto", belongto).putLong(Data.KEY_LOCAL_ROW_ID, pid).commit();
			
		}else{
			SharedPreferences setting = getSharedPreferences(SAVEING_SETTING, MODE_PRIVATE);
			belongto = setting.getInt("belongto", 0);
			pid = setting.getLong(Data.KEY_LOCAL_ROW_ID, 0);
		}
		
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		activitydb = new ActivityDbAdapter(AutoTrackCanvas.this);
		uploaddb = new UploadDbAdapter(AutoTrackCanvas.this);
		activitydb.open();
		uploaddb.open();
		
		tripdb = new TripDbAdapter(AutoTrackCanvas.this);
		tripdb.open();
		// The trip row must exist, since the cursor is read right after moveToFirst. A nonzero
		// track column means tracking was left on.
		Cursor cursor = tripdb.queryTrip(null, "_id='"+pid+"'", null, null, null, null, null);
		cursor.moveToFirst();
		initTitle = cursor.getString(cursor.getColumnIndex("title"));
		isTracking = cursor.getInt(cursor.getColumnIndex("track")) != 0;
		cursor.close();
		
		// findView needs isTracking, already read above, to pick the button image. action uses
		// mylOverlay, which loadData creates.
		findView();
		loadData();
		action();
		
		Log.v(TAG, "track is onCreate()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the adapters opened in onCreate; the track toggle writes through tripdb until
		// this point.
		activitydb.close();
		uploaddb.close();
		
		tripdb.close();
		
		Log.v(TAG, "track is onDestroy()");
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; the map shows no route.
		return false;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// the map shows where the device is, tracking or not
		mylOverlay.enableCompass();
		mylOverlay.enableMyLocation();
				
		Log.v(TAG, "track enable");
	
			
		Log.v(TAG, "track is onResume()");
		
		// A fresh receiver is created on every resume, and onPause unregisters that same instance.
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG); 
		gr = new GlobalReceiver();   
		this.registerReceiver(gr, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// the track service follows the device while the screen is away
		mylOverlay.disableCompass();
		mylOverlay.disableMyLocation();
		
		Log.v(TAG, "track disable");
		this.unregisterReceiver(gr);
		Log.v(TAG, "track is onPause()");
	}

	private void findView(){
		mv = (MapView) findViewById(R.id.map);
		button_getSelf = (ImageButton)findViewById(R.id.Location_Button_GetMyLocation);
		button_find = (ImageButton)findViewById(R.id.Location_ImageButton_Find);
		edittext_address = (EditText)findViewById(R.id.Location_EditText_Address);
		button_track = (ImageButton)findViewById(R.id.Location_Button_Track);
		
		// The button is made visible here, and its image reflects the track flag read in onCreate.
		button_track.setVisibility(View.VISIBLE);
		if (isTracking){
			button_track.setImageResource(R.drawable.tracking_on);
		}else{
			button_track.setImageResource(R.drawable.tracking_off);
		}
	}
	
	private void loadData(){
		mc = mv.getController();
		
		mv.setBuiltInZoomControls(true);
		
		List<Overlay> overlays = mv.getOverlays();
		// The overlay built here is used later by onResume, onPause and the click handlers, so
		// loadData must run before them.
		mylOverlay = new MyLocationOverlay(this, mv);
		
		//catch the moment when get the GPS fix
		mylOverlay.runOnFirstFix(new Runnable(){

			public void run() {
				mc.animateTo(mylOverlay.getMyLocation());
				mc.setZoom(mv.getMaxZoomLevel());
			}
			
		});
		
		overlays.add(mylOverlay);
		
		
	}
	
	private void action(){
		
		button_getSelf.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				GeoPoint me = mylOverlay.getMyLocation();
				// no fix yet: nowhere to go
				if (me == null)
					return;
				mc.animateTo(me);
				mc.setZoom(mv.getMaxZoomLevel());
			}
		});
		
		button_find.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The progress dialog is dismissed on every path out of the thread; lookup
				// exceptions are caught, so the dismiss is still reached.
				final ProgressDialog dialog = ProgressDialog.show(AutoTrackCanvas.this, null, null);
				Thread t = new Thread(){
					public void run(){
						String address = edittext_address.getText().toString();
						if (address != null && !address.equals("")){
							Geocoder geo = new Geocoder(AutoTrackCanvas.this);
							
							Address add = null;
							
							try {
								// Geocoding runs on this background thread and asks for at most
								// one result.
								List<Address> list = geo.getFromLocationName(address, 1);
								if (list != null && list.size() > 0){
									add = list.get(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (add != null){
								Log.v(TAG,add.toString());
								
								final Address found = add;
								//the map moves on the main thread
								runOnUiThread(new Runnable(){
									public void run(){
										// The zoom is chosen from the highest address-line index.
										// For example, an address with three lines has index 2 and
										// gets zoom 15, while four or more lines get the map's
										// maximum zoom.
										if (found.getMaxAddressLineIndex() == 0){
											mc.setZoom(5);
										}else if (found.getMaxAddressLineIndex() == 1){
											mc.setZoom(12);
										}else if (found.getMaxAddressLineIndex() == 2){
											mc.setZoom(15);
										}else{
											mc.setZoom(mv.getMaxZoomLevel());
										}
										
										// GeoPoint takes integer microdegrees, so a latitude of
										// 48.5 becomes 48500000.
										mc.animateTo(new GeoPoint((int)(found.getLatitude()*1E6),(int)(found.getLongitude()*1E6)));
									}
								});
								
							}
							dialog.dismiss();
						}else{
							dialog.dismiss();
						}
					}
				};
				t.start();
			}
		});
		
		
		
		button_track.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Turning tracking off stops the service, resets the icon, removes the
				// notification and stores false on the trip row.
				if (isTracking){
					isTracking = false;
					stopService(new Intent(AutoTrackCanvas.this, TrackService.class));	
					button_track.setImageResource(R.drawable.tracking_off);
					//remove notification
					notificationManager.cancel(NID);
					
					tripdb.updateTrackByRowID(pid, isTracking);
				}else{
					// Turning tracking on needs confirmation; the dialog has only a Yes button and
					// can be cancelled without effect.
					new AlertDialog.Builder(AutoTrackCanvas.this)
					.setMessage(R.string.TripInfoCanvas_Text_Track_EXPLAIN)
					.setCancelable(true)
					.setPositiveButton(R.string.Global_Dialog_Yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isTracking = true;
							tripdb.updateTrackByRowID(pid, isTracking);
							Bundle bundle = getIntent().getExtras();
							//opened from the notification, the intent carries no extras
							if (bundle == null){
								bundle = new Bundle();
								bundle.putInt("belongto", belongto);
								bundle.putLong(Data.KEY_LOCAL_ROW_ID, pid);
							}
							// The title is added in both cases, so the service always receives it
							// along with belongto and the row id.
							bundle.putString("title", initTitle);
							startService(new Intent(AutoTrackCanvas.this, TrackService.class).putExtras(bundle));	
							button_track.setImageResource(R.drawable.tracking_on);
							//show notification
							showNotification(getResources().getString(R.string.Global_Notification_TrackerText),
												getResources().getString(R.string.Global_Notification_ContentTitle),
												getResources().getString(R.string.Global_Notification_ContentText),
												NID,
												R.drawable.tracking_on_top);
							dialog.cancel();
						}
					})
					.show();
					
				}
			}
		});
	}

	/*
	 * Add some points in the background.
	 * Should be run in the thread
	 */
	private void track(){
		
		Log.v(TAG, "tracking.....");
		
		GeoPoint geopoint = mylOverlay.getMyLocation();
		// Converts microdegrees back to degrees as a "lat,lon" string; for example, 48500000
		// becomes 48.5.
		String newLocation = geopoint.getLatitudeE6()/1E6f+","+geopoint.getLongitudeE6()/1E6f;
		if (oldLocation != null){
			if (!newLocation.equals(oldLocation)){
				String actTitle = initTitle + " Auto Track " + System.currentTimeMillis();
				// Each stored activity spans from now to 5000 ms later, and its location is the
				// position string.
				long activity_id = activitydb.addActivityByPID(belongto, pid, 
						  actTitle,
						  System.currentTimeMillis(),
						  System.currentTimeMillis()+5000,
						  newLocation,
						  0);
				uploaddb.addTaskByID("activiyinfo", activity_id, 0, 0, actTitle, "");
			}
		}else{
			String actTitle = initTitle + " Auto Track " + System.currentTimeMillis();
			long activity_id = activitydb.addActivityByPID(belongto, pid, 
					  actTitle,
					  System.currentTimeMillis(),
					  System.currentTimeMillis()+5000,
					  newLocation,
					  0);
			uploaddb.addTaskByID("activiyinfo", activity_id, 0, 0, actTitle, "");
		}
		// Stored for the comparison on the next call.
		oldLocation = newLocation;
	}
	
	private void showNotification(String tickerText, String contentTitle, String contentText, int id, int iconID){
		//show notification
		Notification notification = new Notification(iconID,tickerText,System.currentTimeMillis());
		
		// The intent carries no extras, which is why onCreate falls back to the saved preferences.
		// SINGLE_TOP reuses this screen if it is already on top.
		Intent intent = new Intent(AutoTrackCanvas.this, AutoTrackCanvas.class);   
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);   
		PendingIntent contentIntent = PendingIntent.getActivity(AutoTrackCanvas.this, 0, intent, 0); 
		
		// FLAG_NO_CLEAR keeps the notification in place until cancel(NID) is called when tracking
		// is turned off.
		notification.flags = Notification.FLAG_NO_CLEAR;
		
		//show notification in the status bar
		notification.setLatestEventInfo(getApplicationContext(), 	
				contentTitle,
				contentText,
				contentIntent);
		notificationManager.notify(id,notification); 
	}
	
}
