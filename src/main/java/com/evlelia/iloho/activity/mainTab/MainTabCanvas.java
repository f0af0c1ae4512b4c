package com.evlelia.iloho.activity.mainTab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.evlelia.iloho.activity.GlobalSetCanvas;
import com.evlelia.iloho.activity.LoginCanvas;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.activity.activityTab.BlogListCanvas;
import com.evlelia.iloho.activity.activityTab.PhotoListCanvas;
import com.evlelia.iloho.activity.activityTab.VoiceListCanvas;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.UserDbAdapter;
import com.evlelia.iloho.service.UpLoadService;

/**
 * The screen after login or register: one tab a list of the user's data. Its menu items are
 * added to each tab's own menu.
 */
public class MainTabCanvas extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();

		// The tab Trips
		tabHost.addTab(tabHost.newTabSpec("trips").setIndicator("", getResources().getDrawable(R.drawable.maintab_trip))
				.setContent(new Intent(this, TripListCanvas.class)));

		// The tab Events
		tabHost.addTab(tabHost.newTabSpec("events").setIndicator("", getResources().getDrawable(R.drawable.maintab_events))
				.setContent(new Intent(this, EventListCanvas.class)));

		// The tabs Blogs, Photos and Voice: all the user's
		tabHost.addTab(tabHost.newTabSpec("blogs").setIndicator("", getResources().getDrawable(R.drawable.maintab_blogs))
				.setContent(new Intent(this, BlogListCanvas.class)));
		tabHost.addTab(tabHost.newTabSpec("photos").setIndicator("", getResources().getDrawable(R.drawable.maintab_photos))
				.setContent(new Intent(this, PhotoListCanvas.class)));
		tabHost.addTab(tabHost.newTabSpec("voice").setIndicator("", getResources().getDrawable(R.drawable.maintab_voice))
				.setContent(new Intent(this, VoiceListCanvas.class)));

		// The tab Upload tasks
		tabHost.addTab(tabHost.newTabSpec("task").setIndicator("", getResources().getDrawable(R.drawable.maintab_task))
				.setContent(new Intent(this, UpdateListCanvas.class)));

		// uploads the user's changes while the user is logged in
		startService(new Intent(this, UpLoadService.class));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopService(new Intent(this, UpLoadService.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.maintab_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.MainTabCanvas_Menu_Set:
				startActivity(new Intent(this, GlobalSetCanvas.class));
				return true;

			case R.id.LogOut:
				stopService(new Intent(this, UpLoadService.class));
				// the login screen must not log this user straight back in
				UserDbAdapter userdb = new UserDbAdapter(this);
				userdb.open();
				userdb.updateUserIsAutoLogin(0);
				userdb.close();
				// the next user starts online, with the default settings
				Data.isOffLine = false;
				Data.DATE_SYTLE = 0;
				Data.IS_UPLOAD_AUTO = 0;
				startActivity(new Intent(this, LoginCanvas.class));
				finish();
				return true;
		}
		return false;
	}
}
