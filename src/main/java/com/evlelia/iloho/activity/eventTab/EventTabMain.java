/*
 * Reads the event's local row id from the launching Intent and looks the event up once, only to
 * set the window title. It then adds an info tab and an activities tab. The database adapter is
 * opened and closed inside onCreate.
 */
package com.evlelia.iloho.activity.eventTab;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TabHost;

import com.evlelia.iloho.activity.ActivityListCanvas;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.EventerDbAdapter;

/** One event: its info and its activities, each in a tab. */
public class EventTabMain extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The launching Intent must carry extras; a missing KEY_LOCAL_ROW_ID reads as 0.
		long rowid = getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);

		// Set the event title
		EventerDbAdapter eventdb = new EventerDbAdapter(this);
		eventdb.open();
		Cursor cursor = eventdb.queryEvent(null, EventerDbAdapter.KEY_ROWID + "=?", new String[] { String.valueOf(rowid) },
				null, null, null, null);
		if (cursor.moveToFirst())
			setTitle("Event:" + cursor.getString(cursor.getColumnIndex(EventerDbAdapter.KEY_TITLE)));
		cursor.close();
		eventdb.close();

		TabHost tabHost = getTabHost();
		Bundle bundle = new Bundle();
		bundle.putLong(Data.KEY_LOCAL_ROW_ID, rowid);

		// The tab Event Info
		tabHost.addTab(tabHost.newTabSpec("info").setIndicator("", getResources().getDrawable(R.drawable.trip_info))
				.setContent(new Intent(this, EventInfoCanvas.class).putExtras(bundle)));

		// The tab Activities: the activities that belong to this event
		bundle.putInt("belongto", Data.BELONGTO_EVENTER);
		// belongto enters the Bundle only after the info tab is built. The info Intent copied its
		// extras when putExtras was called, so only the activities tab receives belongto.
		tabHost.addTab(tabHost.newTabSpec("activities").setIndicator("", getResources().getDrawable(R.drawable.trip_activities))
				.setContent(new Intent(this, ActivityListCanvas.class).putExtras(bundle)));
	}
}
