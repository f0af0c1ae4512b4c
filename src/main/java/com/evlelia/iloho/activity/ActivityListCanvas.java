/*
 * Lists the activity rows of one owner, newest modification first, where the owner is chosen by
 * the belongto and pid extras of the launching intent. A cursor from ActivityDbAdapter feeds
 * MyAdapter, and onResume requeries it so changes made in screens started from here show on
 * return. Tapping a row opens ActivityTabMain with the incoming extras plus that row's _id, and
 * the add button and options menu pass the incoming extras on to AddActivityCanvas. The context
 * menu deletes a row either with an upload task queued in UploadDbAdapter or locally only. A
 * GlobalReceiver is registered only between onResume and onPause.
 */
package com.evlelia.iloho.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelia.iloho.activity.activityTab.ActivityTabMain;
import com.evlelia.iloho.activity.activityTab.AddActivityCanvas;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.ActivityDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityListCanvas extends ListActivity implements OnScrollListener {
	private static final String TAG = "ActivityListCanvas";
	/**
	 * Shared by onCreate, onResume, the click handlers and MyAdapter; list positions match cursor
	 * positions because the adapter reads this same cursor.
	 */
	private Cursor mCursor;
	private ActivityDbAdapter activitydb;
	/**
	 * Both filter values come from the intent extras and are used only in the query; the same
	 * extras are forwarded unchanged to the screens started here.
	 */
	private int belongto = 0;
	private MyAdapter adapter;
	private long pid = 0;
	/**
	 * Replaced on each onResume and unregistered in onPause, so one instance is registered at a
	 * time.
	 */
	private GlobalReceiver gr=null;
	private Button button_addActivity=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing key reads as 0, which then filters for belongto='0' or pid='0'.
		belongto = this.getIntent().getExtras().getInt("belongto");
		pid = this.getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);
		setContentView(R.layout.activity_list_main);

		activitydb = new ActivityDbAdapter(this);
		activitydb.open();

		// Rows are filtered on both owner fields and sorted by modifydate descending, so the most
		// recently changed activity is at position 0.
		mCursor = activitydb.queryActivity(null, "belongto='" + belongto
				+ "' and pid='" + pid + "'", null, null, null,
				"modifydate desc", null);

		startManagingCursor(mCursor);

		adapter = new MyAdapter(this, mCursor);
		setListAdapter(adapter);

		// The R.id.empty view is shown in place of the list while the cursor has no rows.
		this.getListView().setEmptyView(this.findViewById(R.id.empty));
		getListView().setOnScrollListener(this);
		getListView().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// only the visible rows exist as child views
						for (int i = 0; i < arg0.getChildCount(); i++) {
							TextView title = (TextView) arg0.getChildAt(i)
									.findViewById(R.id.Activity_list_item_title);
							TextView date = (TextView) arg0.getChildAt(i)
									.findViewById(R.id.Activity_list_item_date);
							// Child i sits at adapter position firstVisible + i; e.g. with first
							// visible 5 and arg2 = 7, child 2 gets the orange and gray_date_on
							// colors and every other child the unselected pair.
							if (arg2 == arg0.getFirstVisiblePosition() + i) {
								title.setTextColor(getResources().getColor(
										R.drawable.orange));
								date.setTextColor(getResources().getColor(
										R.drawable.gray_date_on));
							} else {
								title.setTextColor(getResources().getColor(
										R.drawable.dark));
								date.setTextColor(getResources().getColor(
										R.drawable.gray_date_un));
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// Only titles are reset, to plain black; date colors stay as they were.
						for (int i = 0; i < arg0.getChildCount(); i++) {
							TextView title = (TextView) arg0.getChildAt(i)
									.findViewById(R.id.Activity_list_item_title);
							title.setTextColor(Color.BLACK);
						}
					}
				});

		this.registerForContextMenu(getListView());
		
		button_addActivity=(Button)this.findViewById(R.id.ActivityListCanvas_Button_Add_Activity);
		button_addActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityListCanvas.this,AddActivityCanvas.class).putExtras(getIntent().getExtras()));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activitydb.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requerying before notifyDataSetChanged makes getCount and getView see rows changed while
		// this screen was in the background.
		if (mCursor != null)
			mCursor.requery();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		
		// Paired with unregisterReceiver in onPause, so upload prompts reach this screen only
		// while it is in front.
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		this.registerReceiver(gr, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(gr);
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			final long id) {
		Bundle bundle = getIntent().getExtras();
		// getItemId returns the position, so the database _id is read from the cursor row at that
		// position instead of using id.
		mCursor.moveToPosition(position);
		bundle.putLong("_id", mCursor.getLong(mCursor.getColumnIndex("_id")));
		startActivity(new Intent(this, ActivityTabMain.class).putExtras(bundle));
	}

	// 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		/* Add Activity */
		case R.id.Activity_List_Menu_Add_Activity:
			startActivity(new Intent(this, AddActivityCanvas.class).putExtras(this.getIntent().getExtras()));
			return true;
		default:
			return false;
		}
	}

	// contextmenu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.activity_list_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		/* delete */
		case R.id.ActivityListCanvas_ContextMenu_Delete:
			// Requerying first keeps menuInfo.position aligned with the current rows; _id, sid and
			// title must be read before the delete removes the row.
			mCursor.requery();
			mCursor.moveToPosition(menuInfo.position);
			long rowID = mCursor.getLong(mCursor.getColumnIndex("_id"));
			long sid= mCursor.getLong(mCursor.getColumnIndex("sid"));
			String title=mCursor.getString(mCursor.getColumnIndex("title"));
			// Requery and notify afterwards so the deleted row leaves the list at once.
			activitydb.deleteActivityByRowID(rowID);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			
			UploadDbAdapter uploaddb=new UploadDbAdapter(this);
			uploaddb.open();
			// Action 3 is the code GlobalReceiver shows as Delete; the sid and title of the
			// removed row let the queued task describe it.
			uploaddb.addTaskByID("activiyinfo", rowID, 3, sid,title,"");
			uploaddb.close();
			return true;
		// Same delete as above but with no upload task queued, so the removal stays local.
		case R.id.ActivityListCanavs_ContextMenu_Remove:
			mCursor.requery();
			mCursor.moveToPosition(menuInfo.position);
			rowID = mCursor.getLong(mCursor.getColumnIndex("_id"));
			activitydb.deleteActivityByRowID(rowID);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			return true;
		default:
			return false;
		}
	}

	// MyAdapater
	class MyAdapter extends BaseAdapter {
		private Context context;
		/**
		 * The same cursor the activity holds, so moveToPosition here moves it for both; the
		 * activity's handlers reposition it before reading.
		 */
		private Cursor mCursor;
		private LayoutInflater mInflater;
		private ViewHolder holder = new ViewHolder();

		public MyAdapter(Context context, Cursor mCursor) {
			this.context = context;
			this.mCursor = mCursor;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return mCursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so the id given to click callbacks is a list position, not
			// a database _id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentView;
			if (position == mCursor.getCount()) {
				currentView = mInflater.inflate(R.layout.list_bottom_button,
						null);
				holder.itemButton = (Button) currentView
						.findViewById(R.id.Global_List_Botton_Button);
				holder.itemButton.setText("more");
				currentView.setTag(holder);
			} else {
				mCursor.moveToPosition(position);
				currentView = mInflater.inflate(R.layout.activity_list_item,
						null);
				holder.itemTitle = (TextView) currentView
						.findViewById(R.id.Activity_list_item_title);
				holder.itemTitle.setText(mCursor.getString(mCursor
						.getColumnIndex("title")));
				holder.itemDate = (TextView) currentView
						.findViewById(R.id.Activity_list_item_date);
				// The date pattern is the DateStyle array entry at Data.DATE_SYTLE, the index
				// GlobalSetCanvas stores from its spinner; startdate and enddate are read as epoch
				// milliseconds and joined with two spaces.
				holder.itemDate.setText(new SimpleDateFormat(
						getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
						.format(new Date(mCursor.getLong(mCursor
								.getColumnIndex("startdate"))))
						+ "  "
						+ new SimpleDateFormat(
								getResources()
										.getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(
								mCursor.getLong(mCursor
										.getColumnIndex("enddate")))));
				holder.itemImage = (ImageView) currentView
						.findViewById(R.id.Activity_list_item_icon);
				holder.itemImage.setImageResource(R.drawable.trip_list_icon_small);
				holder.itemImage_Status = (ImageView) currentView
						.findViewById(R.id.Activity_list_item_status);
				holder.itemImage_Status
						.setImageResource(Tools.getStatusIconId(mCursor
								.getInt(mCursor.getColumnIndex("isupload"))));
				currentView.setTag(holder);
			}
			return currentView;
		}

	}

	/**
	 * Fields are filled per row in getView, and the instance is attached as the row view's tag.
	 */
	static class ViewHolder {
		TextView itemTitle;
		TextView itemDate;
		ImageView itemImage;
		ImageView itemImage_Status;
		Button itemButton;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstPosition, int visibleItem,
			int totalItem) {
		// Scrolling only logs the first visible position, the visible count and the total count;
		// it changes no state.
		Log.v(TAG, "first::" + firstPosition + "  visibleitemcount::"
				+ visibleItem + "  totalItemCount::" + totalItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
