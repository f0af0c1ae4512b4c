/*
 * Reads the activity's local row id from the launching Intent and looks that row up once, to set
 * the window title and to read its privacy. It then builds four tabs whose content Activities all
 * receive the same Bundle of row id and privacy. The database adapter is opened and closed inside
 * onCreate, so each tab does its own queries. When no row matches, the title stays as it was and
 * the Bundle carries only the row id.
 */
package com.evlelia.iloho.activity.activityTab;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TabHost;

import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.database.ActivityDbAdapter;

/** One activity: its info, photos, blogs and voice notes, each in a tab. */
public class ActivityTabMain extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The launching Intent must carry extras, or getExtras() returns null and this line
		// throws; a missing KEY_ROWID reads as 0.
		long rowid = getIntent().getExtras().getLong(ActivityDbAdapter.KEY_ROWID);

		// Set the activity title; its tabs take the activity's privacy for what they add
		ActivityDbAdapter activitydb = new ActivityDbAdapter(this);
		activitydb.open();
		Cursor cursor = activitydb.queryActivity(null, ActivityDbAdapter.KEY_ROWID + "=?",
				new String[] { String.valueOf(rowid) }, null, null, null, null);
		Bundle bundle = new Bundle();
		bundle.putLong(ActivityDbAdapter.KEY_ROWID, rowid);
		if (cursor.moveToFirst())
		{
			setTitle("Activity:" + cursor.getString(cursor.getColumnIndex(ActivityDbAdapter.KEY_TITLE)));
			// Without a matching row, privacy stays out of the Bundle, and PhotoListCanvas then
			// reads it as 0 rather than -1, so it does not ask for a privacy.
			bundle.putInt(ActivityDbAdapter.KEY_PRIVACY, cursor.getInt(cursor.getColumnIndex(ActivityDbAdapter.KEY_PRIVACY)));
		}
		cursor.close();
		activitydb.close();

		TabHost tabHost = getTabHost();

		// The tab Activity Info
		tabHost.addTab(tabHost.newTabSpec("info").setIndicator("", getResources().getDrawable(R.drawable.icon_activity_info))
				.setContent(new Intent(this, ActivityInfoCanvas.class).putExtras(bundle)));

		// The tab Photos
		tabHost.addTab(tabHost.newTabSpec("photos").setIndicator("", getResources().getDrawable(R.drawable.icon_activity_pic))
				.setContent(new Intent(this, PhotoListCanvas.class).putExtras(bundle)));

		// The tab Blogs
		tabHost.addTab(tabHost.newTabSpec("blogs").setIndicator("", getResources().getDrawable(R.drawable.icon_activity_blog))
				.setContent(new Intent(this, BlogListCanvas.class).putExtras(bundle)));

		// The tab Voice
		tabHost.addTab(tabHost.newTabSpec("voice").setIndicator("", getResources().getDrawable(R.drawable.icon_activity_vioce))
				.setContent(new Intent(this, VoiceListCanvas.class).putExtras(bundle)));
	}
}
