/*
 * Shows the flights of one trip, newest change first, and lets the user open, add or delete them.
 * onCreate reads the trip id from the launching intent and queries the flight table through
 * FlightDbAdapter. The resulting cursor feeds MyAdapter, and taps, context-menu actions and lazy
 * icon loading all read rows by list position. Deleting a row either queues an upload task or only
 * removes it locally. A GlobalReceiver is registered while the screen is in the foreground.
 */
package com.evlelia.iloho.activity.tripTab;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.data.ImageLoadData;
import com.evlelia.iloho.database.FlightDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.net.ImageTask;
import com.evlelia.iloho.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FlightListCanvas extends ListActivity implements AbsListView.OnScrollListener
{
	/**
	 * Opened in onCreate and closed in onDestroy, so it must not be used after the activity is
	 * destroyed.
	 */
	private FlightDbAdapter flightdb;
	/**
	 * Shared by the adapter, the click handlers and onScroll; each of them moves its position
	 * before reading a row.
	 */
	private Cursor mCursor = null;
	MyAdapter adapter;
	/**
	 * Filters the flight query and is passed on to the add screen as the "tripid" extra.
	 */
	private long tripid = 0;
	private static final String TAG = "FlightListCanvas";
	
	private Button button_addFlight;
	
	/**
	 * A new instance is registered in every onResume and unregistered in the matching onPause.
	 */
	private GlobalReceiver gr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// getExtras() is used directly, so the launching intent must carry extras including this
		// id.
		tripid = getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);
		
		setContentView(R.layout.flight_list_main);
		
		flightdb = new FlightDbAdapter(this);
		flightdb.open();

		// Cursor row numbers equal list positions only because the adapter shows one row per
		// cursor row; onListItemClick, the context menu and onScroll all rely on that.
		mCursor = flightdb.queryFlight(null, "tripid='" + tripid + "'", null, null, null, "modifydate desc", null);
		// Ties the cursor's lifecycle to the activity, so it is deactivated and requeried along
		// with it.
		startManagingCursor(mCursor);

		adapter = new MyAdapter(this, mCursor);
		setListAdapter(adapter);
		
		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().setOnScrollListener(this);
		
		// Highlights the selected row, for example under keyboard or trackball focus, by
		// recoloring every visible row's texts.
		getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// child views only exist for the visible rows, starting at the first visible position
				for(int i = 0; i < parent.getChildCount(); i++)
				{
					TextView title = (TextView) parent.getChildAt(i).findViewById(R.id.Flight_List_Item_Title);
					TextView content = (TextView) parent.getChildAt(i).findViewById(R.id.Flight_List_Item_Content);
					TextView date = (TextView) parent.getChildAt(i).findViewById(R.id.Flight_List_Item_Date);
					
					// Child i holds adapter position firstVisible + i; with first visible 5 and
					// selection 7, child 2 gets the highlight colors.
					if(position == parent.getFirstVisiblePosition() + i)
					{
						title.setTextColor(getResources().getColor(R.drawable.orange));
						content.setTextColor(getResources().getColor(R.drawable.white));
						date.setTextColor(getResources().getColor(R.drawable.gray_date_on));
					}
					else
					{
						title.setTextColor(getResources().getColor(R.drawable.dark));
						content.setTextColor(getResources().getColor(R.drawable.gray_click));
						date.setTextColor(getResources().getColor(R.drawable.gray_date_un));
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				// Only the date color is reset here; title and content keep whatever colors they
				// last had.
				for(int i = 0; i < parent.getChildCount(); i++)
				{
					((TextView) parent.getChildAt(i).findViewById(R.id.Flight_List_Item_Date)).setTextColor(Color.BLACK);
				}
			}
		});
		
		registerForContextMenu(getListView());
		
		button_addFlight=(Button)findViewById(R.id.FlightListCanvas_Button_AddFlight);
		button_addFlight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putLong("tripid", tripid);
				// Carries the same extras as the options-menu add item, so both entry points open
				// the same add form.
				startActivity(new Intent(FlightListCanvas.this, FlightContentCanvas.class).putExtras(bundle));
			}
		});
	}
	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		flightdb.close();
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Requerying on return picks up flights added or edited on the content screen.
		if(mCursor != null)
			mCursor.requery();
		if(adapter != null)
			adapter.notifyDataSetChanged();
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		registerReceiver(gr, mFilter);
	}
	
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(gr);
	}
	
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The position equals the cursor row, and the real database _id is read from that row
		// instead of the adapter's getItemId.
		mCursor.moveToPosition(position);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		bundle.putLong("_id", mCursor.getLong(mCursor.getColumnIndex("_id")));
		startActivity(new Intent(this, FlightContentCanvas.class).putExtras(bundle));
	}
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		getMenuInflater().inflate(R.menu.flight_list_context_menu, menu);
	}
	
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// info.position is the long-pressed list position, which maps to the cursor row in the
		// same way as a tap.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId())
		{
			case R.id.FlightListCanvas_ContextMenu_DeleteFlight:
				// Requeried first so the position refers to the current contents of the table.
				mCursor.requery();
				mCursor.moveToPosition(info.position);
				// id, sid and title are read before the delete because the row no longer exists
				// afterwards.
				long id = mCursor.getLong(mCursor.getColumnIndex("_id"));
				long sid = mCursor.getLong(mCursor.getColumnIndex("sid"));
				String title = mCursor.getString(mCursor.getColumnIndex("title"));
				
				flightdb.deleteFlightByRowID(id);
				mCursor.requery();
				adapter.notifyDataSetChanged();


				// After the local delete, a task is queued with this row's id, sid and title and
				// the code 3.
				UploadDbAdapter uploaddb = new UploadDbAdapter(this);
				uploaddb.open();
				uploaddb.addTaskByID("flightinfo", id, 3, sid, title, "");
				uploaddb.close();
				return true;
			case R.id.FlightListCanvas_ContextMenu_Remove:
			{
				// Unlike the delete item, this removes the row locally and queues no upload task.
				mCursor.requery();
				mCursor.moveToPosition(info.position);
				long id_Tag = mCursor.getLong(mCursor.getColumnIndex("_id"));
				long sid_Tag = mCursor.getLong(mCursor.getColumnIndex("sid"));
				
				flightdb.deleteFlightByRowID(id_Tag);
				
				mCursor.requery();
				adapter.notifyDataSetChanged();
				return true;
			}
			default:
				return false;
		}
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.flight_list_menu, menu);
		return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.FlightListCanvas_Menu_AddFlight:
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putLong("tripid", tripid);
				startActivity(new Intent(FlightListCanvas.this, FlightContentCanvas.class).putExtras(bundle));
				return true;
			default:
				// Returning false lets the framework handle menu items not matched here.
				return false;
		}
	}
	
	/**
	 * Caches the row's views and is attached to each row view as its tag.
	 */
	static class ViewHolder
	{
		TextView itemTitle;
		TextView itemContent;
		TextView itemDate;
		ImageView itemImage_Status;
		Button itemButton;
	}
	
	class MyAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater mInflater;
		
		private Cursor mCursor;
		private ViewHolder holder = new ViewHolder();
		
		public MyAdapter(Context context, Cursor mCursor)
		{
			super();
			this.context = context;
			this.mCursor = mCursor;
			mInflater = LayoutInflater.from(context);
		}
		
		
		
		@Override
		public int getCount()
		{
			// One list row per cursor row.
			return mCursor.getCount();
		}
		
		
		
		@Override
		public Object getItem(int position)
		{
			// Both item and id are just the position; callers read the database _id from the
			// cursor instead.
			return position;
		}
		
		
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			if(position == mCursor.getCount())
			{
				view = mInflater.inflate(R.layout.list_bottom_button, null);
				holder.itemButton = (Button) view.findViewById(R.id.Global_List_Botton_Button);
				holder.itemButton.setText("more");
				view.setTag(holder);
			}
			else
			{
				// A fresh view is inflated on every call and convertView is ignored, so each row's
				// icon ImageView starts with a null tag, which onScroll treats as not yet loaded.
				mCursor.moveToPosition(position);
				view = mInflater.inflate(R.layout.flight_list_item, null);
				holder.itemTitle = (TextView) view.findViewById(R.id.Flight_List_Item_Title);
				holder.itemTitle.setText(mCursor.getString(mCursor.getColumnIndex("title")));

				holder.itemContent = (TextView) view.findViewById(R.id.Flight_List_Item_Content);
				holder.itemContent.setText(mCursor.getString(mCursor.getColumnIndex("airlinename")));

				holder.itemDate = (TextView) view.findViewById(R.id.Flight_List_Item_Date);
				// Departure and return dates are stored as epoch milliseconds and are both
				// formatted with the app-wide date style, separated by three spaces.
				holder.itemDate.setText(new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("departuredate")))) + "   "
				    + new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("returndate")))));
				
				holder.itemImage_Status = (ImageView) view.findViewById(R.id.Flight_list_item_status);
    			// Tools.getStatusIconId maps the isupload value to the status icon.
    			holder.itemImage_Status.setImageResource(Tools.getStatusIconId(mCursor.getInt(mCursor.getColumnIndex("isupload"))));
				view.setTag(holder);
			}
			
			return view;
		}
	}



	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
		// With firstVisibleItem 3 and visibleItemCount 4, positions 3 to 6 are visited using
		// children 0 to 3; with no visible items the loop does not run.
		int last = firstVisibleItem + visibleItemCount - 1;
		for(int i = firstVisibleItem; i<=last; ++i)
		{
			// child views are indexed from the first visible item
			ImageView iv = (ImageView) getListView().getChildAt(i - firstVisibleItem).findViewById(R.id.Flight_List_Item_Icon);
			
			mCursor.moveToPosition(i);
			String iconurl = mCursor.getString(mCursor.getColumnIndex("iconurl"));
			
			// The tag is set before the task starts, so later scroll callbacks for the same view
			// skip it and each icon is requested only once.
			if(iv.getTag() == null)
			{
				iv.setTag(new ImageLoadData(1, iconurl));
				new ImageTask().execute(iv);
			}
		}
		
    }



	/**
	 * Required by OnScrollListener; all icon loading happens in onScroll.
	 */
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }
}
