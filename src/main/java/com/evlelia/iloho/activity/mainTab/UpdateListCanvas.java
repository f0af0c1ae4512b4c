/*
 * Shows the logged-in user's upload tasks from the upload database as a list, newest first, with
 * icons for each task's type, action and status, and lets the user clear completed tasks from the
 * options menu. onCreate opens the UploadDbAdapter and builds one Cursor, and both the activity
 * and the inner MyAdapter read from that same object. onResume and the menu handler requery that
 * cursor and notify the adapter, so the rows redraw from fresh data. The database stays open from
 * onCreate to onDestroy, while a GlobalReceiver is registered in each onResume and unregistered in
 * the matching onPause.
 */
package com.evlelia.iloho.activity.mainTab;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnScrollListener and AdListener so the activity itself receives list scroll events
 * and ad load results; the scroll callbacks at the end are empty.
 */
public class UpdateListCanvas extends ListActivity implements OnScrollListener, AdListener
{
	/**
	 * Used only as the tag for the ad callback log messages.
	 */
	private static final String		TAG		= "UpdateListCanvas";

	/**
	 * Opened in onCreate and closed in onDestroy; the list query and the delete of completed tasks
	 * both go through it.
	 */
	private UploadDbAdapter		uploaddb;
	/**
	 * MyAdapter keeps a reference to this same object, so a requery here changes what the adapter
	 * reads without building a new adapter.
	 */
	private Cursor				mCursor	= null;
	private MyAdapter			adapter;
	/**
	 * Replaced by a new instance on every onResume; onPause unregisters whichever instance is
	 * current, so the two calls must stay paired.
	 */
	private GlobalReceiver		gr 		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		setContentView(R.layout.upload_list_main);

		uploaddb = new UploadDbAdapter(this);
		// The adapter must be opened before queryTask runs below.
		uploaddb.open();

		// sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so a
		// name a'b becomes 'a''b'. String.valueOf turns a null name into the text null rather than
		// failing. The selection is built once here, so later requery calls still filter on the
		// name that was logged in at creation.
		mCursor = uploaddb.queryTask(null, "username="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(Data.nowLoginUserName)), null, null, null, "date desc", null);

		// Ties the cursor to the activity lifecycle, so Android deactivates it on stop, requeries
		// it on restart and closes it when the activity is destroyed.
		startManagingCursor(mCursor);

		adapter = new MyAdapter(this, mCursor);
		setListAdapter(adapter);

		// The list shows this view instead of rows whenever the adapter reports a count of 0.
		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().setOnScrollListener(this);
		// Both callbacks are empty, so selecting a row has no effect.
		getListView().setOnItemSelectedListener(new OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// onCreateContextMenu below only calls super and adds no items.
		registerForContextMenu(getListView());
		
		// Its visibility is set by the AdListener callbacks at the end of the class.
		AdView ad = (AdView) findViewById(R.id.ad);
		ad.setAdListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true for Back consumes the event, so the default Back handling never runs; the
		// activity finishes only through the dialog's Yes button.
		boolean toReturn = true;

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this)
				.setMessage(R.string.Global_Alert_ISExit)
				.setCancelable(true)
				.setNegativeButton(R.string.Global_Dialog_No, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Dismisses the dialog and leaves the activity running.
						dialog.cancel();
					}
				})
				.setPositiveButton(R.string.Global_Dialog_Yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						UpdateListCanvas.this.finish();
					}
				})
			.show();
		}
		else
		{
			// Every key other than Back gets the default handling.
			toReturn = super.onKeyDown(keyCode, event);
		}

		return toReturn;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the adapter is closed here; the cursor was handed to startManagingCursor in
		// onCreate.
		uploaddb.close();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Both fields are set in onCreate, which always runs before onResume, so these checks
		// normally pass.
		if (mCursor != null)
		{
			// Reruns the query built in onCreate so rows changed while the activity was hidden
			// appear.
			mCursor.requery();
		}

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		
		// Only broadcasts with this action string reach the receiver.
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		this.registerReceiver(gr, mFilter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Android throws IllegalArgumentException when a receiver that is not registered is
		// unregistered, so this relies on the registration made in onResume.
		this.unregisterReceiver(gr);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		// Adds no items of its own, so the menu registered in onCreate has only what the
		// superclass supplies.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.upload_list_menu, menu);
		// The menu is inflated before calling super, whose default result of true lets the menu be
		// shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.upload_list_menu_delete_all_done:
				// The delete must finish before requery so the removed rows drop out of the
				// cursor, and notifyDataSetChanged then redraws the list from the new count.
				uploaddb.deleteAllCompletedTask();

				mCursor.requery();
				adapter.notifyDataSetChanged();
				break;
		}
		// Every item, handled or not, also goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds the views of one row; getView stores it as the row's tag.
	 */
	static class ViewHolder
	{
		ImageView	itemImage_Type;
		ImageView	itemImage_action;
		ImageView	itemImage_status;
		TextView	itemTitle;
		TextView	itemDate;
		TextView	itemContent;
	}

	class MyAdapter extends BaseAdapter
	{
		private Context context;
		/**
		 * Shadows the outer mCursor but holds the same object passed in from onCreate.
		 */
		private Cursor mCursor;
		private LayoutInflater mInflater;

		/**
		 * One holder instance for the whole adapter; each getView call overwrites its fields and
		 * tags the new row with this same object.
		 */
		private ViewHolder	holder	= new ViewHolder();

		public MyAdapter(Context context, Cursor mCursor)
		{
			this.context = context;
			this.mCursor = mCursor;
			this.mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount()
		{
			// Follows the cursor, so after a requery the list length matches the new result.
			return mCursor.getCount();
		}

		@Override
		public Object getItem(int position)
		{
			// The position stands in for both the item and its id; the database row id is never
			// read.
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
			// The cursor has to sit on the row before the column reads below.
			mCursor.moveToPosition(position);

			// A new row view is inflated on every call, whatever convertView holds.
			View view = mInflater.inflate(R.layout.upload_list_item, null);

			// 类型，动作，状态，标题，内容，日期
			String tmp_type = mCursor.getString(mCursor.getColumnIndex("type"));
			int tmp_action = mCursor.getInt(mCursor.getColumnIndex("action"));
			int tmp_status = mCursor.getInt(mCursor.getColumnIndex("status"));
			String tmp_title = mCursor.getString(mCursor.getColumnIndex("title"));
			String tmp_content = mCursor.getString(mCursor.getColumnIndex("content"));
			// Read as milliseconds since the epoch, which is the unit Date(long) expects.
			long tmp_time = mCursor.getLong(mCursor.getColumnIndex("date"));
			
			Date date = new Date(tmp_time);
			
			// Data.DATE_SYTLE picks the pattern by index from the DateStyle string array, so it
			// must stay within that array's bounds.
			String [] dateStyleArray = getResources().getStringArray(R.array.DateStyle);
			SimpleDateFormat sdf = new SimpleDateFormat(dateStyleArray[Data.DATE_SYTLE]);
			
			String tmp_date = sdf.format(date);

			// The type string selects the type icon. A type that matches no branch leaves the row
			// with the layout's defaults, and a null type column would throw on equals.
			if ( tmp_type.equals("tripinfo") )
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_trip);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("activiyinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_activity);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("bloginfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_blog);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);

				holder.itemContent = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Content);
				holder.itemContent.setText(tmp_content);
			}
			else if (tmp_type.equals("carinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_car);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("eventerinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_event);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("flightinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_flight);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("hotalinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_hotel);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("insuranceinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_insurance);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("photoinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_photos);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("todoinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_todo);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			else if (tmp_type.equals("voiceinfo"))
			{
				holder.itemImage_Type = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Type);
				holder.itemImage_Type.setImageResource(R.drawable.icon_gray_voice);

				holder.itemImage_action = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Action);
				holder.itemImage_action.setImageResource(getActionIconId(tmp_action));

				holder.itemImage_status = (ImageView) view.findViewById(R.id.UploadListCanvas_Item_Icon_Status);
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(tmp_status));

				holder.itemTitle = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Title);
				holder.itemTitle.setText(tmp_title);

				holder.itemDate = (TextView) view.findViewById(R.id.UploadListCanvas_Item_TextView_Date);
				holder.itemDate.setText(tmp_date);
			}
			
			// Every row gets the same holder object as its tag.
			view.setTag(holder);
			
			// Returned to the ListView as a new, fully bound row.
			return view;
		}

		// 0 = new, 3 = delete, 1 = modify
		private int getActionIconId(int actionId)
		{
			// Any action code other than the three listed keeps 0, which is not a drawable id.
			int toReturn = 0;

			if (actionId == 0)
			{
				toReturn = R.drawable.icon_new;
			}
			else if (actionId == 3)
			{
				toReturn = R.drawable.icon_delete;
			}
			else if (actionId == 1)
			{
				toReturn = R.drawable.icon_modify;
			}

			return toReturn;
		}
	}

	/**
	 * INVISIBLE hides the ad but keeps its space in the layout, unlike GONE.
	 */
	public void onFailedToReceiveAd(AdView adView)
	{
		adView.setVisibility(View.INVISIBLE);
		Log.v(TAG, "admob is request onFailedToReceiveAd");
	}

	public void onFailedToReceiveRefreshedAd(AdView adView)
	{
		// A failed refresh hides the ad in the same way as a failed first request.
		adView.setVisibility(View.INVISIBLE);
		Log.v(TAG, "admob is request onFailedToReceiveRefreshedAd");
	}

	public void onReceiveAd(AdView adView)
	{
		// A successful load makes the ad visible again after an earlier failure hid it.
		adView.setVisibility(View.VISIBLE);
		Log.v(TAG, "admob is request onReceiveAd");
	}

	public void onReceiveRefreshedAd(AdView adView)
	{
		adView.setVisibility(View.VISIBLE);
		// Logs the same message as onReceiveAd, so the log does not tell a refresh apart from a
		// first load.
		Log.v(TAG, "admob is request onReceiveAd");
	}

	/**
	 * Empty; present only because OnScrollListener requires it.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * Empty as well; scroll state changes have no effect.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
