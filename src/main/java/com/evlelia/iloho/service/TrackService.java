/*
 * Runs in the background for one trip, named by the start intent's extras, and stores each new
 * location as an activity row with a matching upload task. Two paths feed it. A timer task reads
 * the last known GPS or network fix every minute, and provider updates arrive through the
 * listener. Both paths compare the fix with the trip's newest stored location and insert only when
 * there is no row yet or the text differs. Both paths lock the listener object, so they never
 * write at the same time. onCreate must run before onStart, because onStart uses the location
 * manager, timer and task that onCreate builds.
 */
package com.evlelia.iloho.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.ActivityDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrackService extends Service{
	private static final String TAG = "TrackService";
	private LocationManager manager;
	private Timer timer=null;
	private TimerTask task=null;
	private ActivityDbAdapter activitydb=null;
	private UploadDbAdapter uploaddb=null;
	/**
	 * Set from each start intent. Together with pid, it selects which activity rows count as this
	 * trip's history, and it is written into each new row.
	 */
	private int belongto=0;
	private long pid=0;
	/**
	 * Prefix of every generated record title.
	 */
	private String gTitle=null;
	/**
	 * Guards the single schedule call, because scheduling the same TimerTask twice throws
	 * IllegalStateException.
	 */
	private boolean scheduled=false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so clients can only start and stop the service.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		//killed, the service is started again with its intent, so it goes on with the same trip
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The extras must be present. A redelivered intent carries the same ones, so the trip keys
		// come back unchanged.
		Bundle bundle=intent.getExtras();
		belongto=bundle.getInt("belongto");
		pid=bundle.getLong(Data.KEY_LOCAL_ROW_ID);
		gTitle=bundle.getString("title");
		// Each provider gets a fine criteria if it is GPS, coarse if it is network, or default
		// accuracy otherwise. Then the best enabled match is asked for updates every 60000 ms with
		// no minimum distance.
		List<String> providers=manager.getAllProviders();
		for(int i=0;i<providers.size();i++){
			Criteria c=new Criteria();
			if(providers.get(i).equals(LocationManager.GPS_PROVIDER)){
				//gps
				c.setAccuracy(Criteria.ACCURACY_FINE);
			}else if(providers.get(i).equals(LocationManager.NETWORK_PROVIDER)){
				//network
				c.setAccuracy(Criteria.ACCURACY_COARSE);
			}
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setCostAllowed(true);
			c.setPowerRequirement(Criteria.POWER_LOW);
			String provider=manager.getBestProvider(c, true);
			//no enabled provider: the timer's run still reads the last fixes
			if(provider!=null)
				manager.requestLocationUpdates(provider, 60000, 0, listener);
		}
		
		//the first start schedules the track run; a later one only changes the trip
		if(!scheduled){
			// A delay of 0 makes the first track run start at once, and later runs follow every
			// 60000 ms.
			timer.schedule(task, 0, 60000);
			scheduled=true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		activitydb=new ActivityDbAdapter(this);
		uploaddb=new UploadDbAdapter(this);
		// Both adapters are opened here and closed in onDestroy, so every read and write in
		// between uses open databases.
		activitydb.open();
		uploaddb.open();
		
		task=new TimerTask() {
			
			@Override
			public void run() {
				//one record at a time with the location callback, which holds the listener too
				synchronized(listener){
					track();
				}
			}
		};
		timer=new Timer();
		// onStart reads this manager, so it must be set before any start command arrives.
		manager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// No further track runs start after the cancel.
		timer.cancel();
		activitydb.close();
		uploaddb.close();
		manager.removeUpdates(listener);
	}
	
	/**
	 * Turns the current location into at most one new record. A null location, when no fix exists
	 * yet, adds nothing.
	 */
	private void track(){
		Log.v(TAG,"track is run");
		String location=getMyLocation();
		if(location!=null){
			String oldlocation=null;
			// The newest row comes first because of the createdate desc order, so only its
			// location is compared.
			Cursor cursor=activitydb.queryActivity(null, "pid='"+pid+"' and belongto='"+belongto+"'", null, null, null, "createdate desc", null);
			if(cursor!=null && cursor.getCount()>0){//有记录时，取最新记录的位置，判断位置是否改变。
				cursor.moveToFirst();
				oldlocation=cursor.getString(cursor.getColumnIndex("location"));
				cursor.close();
			}else{
				cursor.close();
				Log.v(TAG, "cursor==null");
			}
			
			if(oldlocation==null){
				// The title is gTitle, then " Auto Track ", then the current millis. The row's end
				// time is 5000 ms after its start.
				String title=gTitle+" Auto Track "+System.currentTimeMillis();
				long id=activitydb.addActivityByPID(belongto, pid, title, System.currentTimeMillis(), System.currentTimeMillis()+5000, location, 0);
				uploaddb.addTaskByID("activiyinfo", id, 0, 0, title, "");
			}else{
				// The comparison is exact on the text. For example, "31.2,121.5" against
				// "31.2,121.5" adds nothing, but "31.21,121.5" adds a row and an upload task.
				if(!location.equals(oldlocation)){
					//添加一个新的记录
					String title=gTitle+" Auto Track "+System.currentTimeMillis();
					long id=activitydb.addActivityByPID(belongto, pid, title, System.currentTimeMillis(), System.currentTimeMillis()+5000, location, 0);
					uploaddb.addTaskByID("activiyinfo", id, 0, 0, title, "");
					
				}
			}
		}
	}
	
	/**
	 * Prefers the last GPS fix and falls back to the network one. It returns "latitude,longitude"
	 * built with String.valueOf, or null when neither provider has a fix.
	 */
	private String getMyLocation(){
		String mLocation=null;
		Location location=null;
		location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location==null){
			location=manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if(location==null){
			mLocation=null;
		}else{
			mLocation=String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude());
		}
		return mLocation;
	}
	
	/**
	 * Built when the object is created, before onCreate, so the callback checks the adapter before
	 * use. The synchronized callback shares its lock with the timer task.
	 */
	LocationListener listener=new LocationListener() {
		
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
		public synchronized void onLocationChanged(Location location) {
			Log.v(TAG, "GPS or AGPS");
			
			// The text has the same "latitude,longitude" form as getMyLocation, so values from
			// both paths compare equal for equal coordinates.
			String mLocation=new StringBuilder().append(location.getLatitude())
			.append(",").append(location.getLongitude()).toString();
			String oldLocation=null;
			if(activitydb!=null){
				Cursor cursor=activitydb.queryActivity(null, "pid='"+pid+"' and belongto='"+belongto+"'", null, null, null, "createdate desc", null);
				if(cursor!=null && cursor.getCount()>0){//有记录时，取最新记录的位置，判断位置是否改变。
					cursor.moveToFirst();
					oldLocation=cursor.getString(cursor.getColumnIndex("location"));
					cursor.close();
				}else{
					cursor.close();
					Log.v(TAG, "cursor==null");
				}
				
				if(oldLocation==null){
					//添加一个记录
					String title=gTitle+" Auto Track "+System.currentTimeMillis();
					long id=activitydb.addActivityByPID(belongto, pid, title, System.currentTimeMillis(), System.currentTimeMillis()+5000, mLocation, 0);
					uploaddb.addTaskByID("activiyinfo", id, 0, 0, title, "");
				}else{
					if(!mLocation.equals(oldLocation)){
						//添加一个新的记录
						String title=gTitle+" Auto Track "+System.currentTimeMillis();
						long id=activitydb.addActivityByPID(belongto, pid, title, System.currentTimeMillis(), System.currentTimeMillis()+5000, mLocation, 0);
						uploaddb.addTaskByID("activiyinfo", id, 0, 0, title, "");
					}
				}
			}
		}
	};

}
