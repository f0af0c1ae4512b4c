/*
 * Hosts the tabbed screen for one trip. Each tab runs its own activity, started with the extras
 * this activity received; the activities tab instead gets a bundle with a "belongto" flag added.
 * The window title is set from the "title" extra. UpdateTitleReceiver is registered only while
 * this activity is resumed and replaces that title when TripInfoCanvas broadcasts a saved title.
 * The tab backgrounds are recolored on creation and on every tab change so that only the current
 * tab is gray.
 */
package com.evlelia.iloho.activity.tripTab;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import com.evlelia.iloho.activity.ActivityListCanvas;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;

import java.lang.reflect.Field;

public class TripTabMain extends TabActivity
{
	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	private UpdateTitleReceiver ur = null;
	private static final String TAG = "TripTabMain";

	/**
	 * An inner class so it can call the enclosing activity's setTitle. B_TAG is the action that
	 * TripInfoCanvas broadcasts after a save.
	 */
	class UpdateTitleReceiver extends BroadcastReceiver
	{
		public static final String B_TAG = "updatetitle";

		public void onReceive(Context context, Intent intent)
		{
			Bundle bun = intent.getExtras();
			// The "title" key must match the sender's; for example, "Rome" becomes the title
			// "Trip:Rome".
			String title = bun.getString("title");

			// Set the trip title
			setTitle("Trip:" + title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// the activities tab uses this to tell which list to query
		bundle.putInt("belongto", Data.BELONGTO_TRIP);

		// Set the trip title
		setTitle("Trip:" + bundle.getString("title"));

		// Declared final so the tab-change listener below can use it.
		final TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;

		// The tab Trip Info
		intent = new Intent(this, TripInfoCanvas.class).putExtras(getIntent().getExtras());
		// The tab ids are only lookup tags. Each indicator shows an icon with an empty label. The
		// content activity receives the incoming extras, so TripInfoCanvas finds its row id there.
		spec = tabHost.newTabSpec("tab1").setIndicator("", getResources().getDrawable(R.drawable.trip_info)).setContent(intent);
		tabHost.addTab(spec);

		// The tab Auto Track
		intent = new Intent(this, AutoTrackCanvas.class).putExtras(getIntent().getExtras());
		spec = tabHost.newTabSpec("tab1.5").setIndicator("", getResources().getDrawable(R.drawable.trip_track)).setContent(intent);
		tabHost.addTab(spec);

		// The tab Flight
		intent = new Intent(this, FlightListCanvas.class).putExtras(getIntent().getExtras());
		spec = tabHost.newTabSpec("tab2").setIndicator("", getResources().getDrawable(R.drawable.trip_fight)).setContent(intent);
		tabHost.addTab(spec);

		// The tab Hotel
		intent = new Intent(this, HotalListCanvas.class).putExtras(getIntent().getExtras());
		spec = tabHost.newTabSpec("tab3").setIndicator("", getResources().getDrawable(R.drawable.trip_hotel)).setContent(intent);
		tabHost.addTab(spec);

		// The tab Insurance
		intent = new Intent(this, InsuranceListCanvas.class).putExtras(getIntent().getExtras());
		spec = tabHost.newTabSpec("tab4").setIndicator("", getResources().getDrawable(R.drawable.trip_insurance)).setContent(intent);
		tabHost.addTab(spec);

		// The tab Car
		intent = new Intent(this, CarListCanvas.class).putExtras(getIntent().getExtras());
		spec = tabHost.newTabSpec("tab5").setIndicator("", getResources().getDrawable(R.drawable.trip_car)).setContent(intent);
		tabHost.addTab(spec);

		// The tab Activities
		intent = new Intent(this, ActivityListCanvas.class).putExtras(bundle);
		// This is the one tab whose intent carries the bundle with "belongto" set.
		spec = tabHost.newTabSpec("tab6").setIndicator("", getResources().getDrawable(R.drawable.trip_activities)).setContent(intent);
		tabHost.addTab(spec);

		// The tab To Do
		intent = new Intent(this, TodoListCanvas.class).putExtras(getIntent().getExtras());
		spec = tabHost.newTabSpec("tab7").setIndicator("", getResources().getDrawable(R.drawable.trip_todo)).setContent(intent);
		tabHost.addTab(spec);

		// make the tab widget's bottom strip fields accessible
		try
		{
			Field mBottomLeftStrip = tabHost.getTabWidget().getClass().getDeclaredField("mBottomLeftStrip");
			Field mBottomRightStrip = tabHost.getTabWidget().getClass().getDeclaredField("mBottomRightStrip");
			if(!mBottomLeftStrip.isAccessible())
				mBottomLeftStrip.setAccessible(true);
			if(!mBottomRightStrip.isAccessible())
				mBottomRightStrip.setAccessible(true);
		}
		catch(Exception e)
		{
			Log.v(TAG, "");
		}

		// highlight the current tab, darken the others
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		{
			// This pass is needed because the change listener is attached afterwards and only
			// fires on later changes, so without it the starting tab would not be highlighted.
			if(tabHost.getCurrentTab() == i)
				tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_gray);
			else
				tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_dark);
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				// Recolors every tab on each change: gray for the current index and dark for all
				// others.
				for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
					if(tabHost.getCurrentTab() == i)
					{
						tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_gray);
					}
					else
					{
						tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_dark);
					}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter filter = new IntentFilter(UpdateTitleReceiver.B_TAG);
		ur = new UpdateTitleReceiver();
		// This receiver is active only while the screen is resumed, so a title broadcast sent
		// while it is paused is not received.
		registerReceiver(ur, filter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume.
		unregisterReceiver(ur);
	}
}
