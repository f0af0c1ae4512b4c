/*
 * Lists the logged-in user's events from the local event database, most recently modified first,
 * and lets the user open, add or delete them. The shared state is one cursor, opened in onCreate
 * and held by both the activity and MyAdapter. Every delete and every resume requeries it and then
 * notifies the adapter, so list positions always equal cursor positions. Tapping a row opens
 * EventTabMain with that row's _id. A long press offers a delete that also queues an upload task,
 * or a removal that only deletes locally.
 */
package com.evlelia.iloho.activity.mainTab;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.evlelia.iloho.activity.eventTab.AddEventCanvas;
import com.evlelia.iloho.activity.eventTab.EventTabMain;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.EventerDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 活动列表页面
 */
public class EventListCanvas extends ListActivity implements AbsListView.OnScrollListener {
	private static final String TAG = "EventListCanvas";

	/** 活动数据库操作类 **/
	private EventerDbAdapter eventdb;

	/**
	 * Holds the current user's rows ordered by modifydate descending; the same object is handed to
	 * MyAdapter, so a requery here also changes what the adapter reports.
	 */
	private Cursor mCursor;

	/** 活动列表适配类  **/
	private MyAdapter adapter;

	/** 中央广播接收类 **/
	private GlobalReceiver gr = null;

	private Button button_addEvent;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_list_main);

		eventdb = new EventerDbAdapter(this);
		// The database must be open before queryEvent runs; it stays open for the activity's
		// lifetime and is closed in onDestroy.
		eventdb.open();
		// The "username=?" selection is bound to Data.nowLoginUserName, so only that user's events
		// are listed, newest modification first.
		mCursor = eventdb.queryEvent(null, "username=?",
				new String[] { Data.nowLoginUserName }, null, null,
				"modifydate desc", null);

		// 使游标跟随activity的生命周期变化
		startManagingCursor(mCursor);
		// 设置适配器
		adapter = new MyAdapter(this, mCursor);
		setListAdapter(adapter);

		// 设置显示为空的view
		getListView().setEmptyView(findViewById(R.id.empty));

		getListView().setOnScrollListener(this);
		// 选中项高亮显示，其余项恢复默认颜色
		getListView().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View v, final int position, final long id) {
						for (int i = 0; i < parent.getChildCount(); i++) {
							TextView tv = (TextView) parent.getChildAt(i)
									.findViewById(R.id.Event_list_item_title);
							TextView tv_date = (TextView) parent.getChildAt(i)
									.findViewById(R.id.Event_list_item_date);
							// getChildAt counts only on-screen rows, so child index i stands
							// for adapter position getFirstVisiblePosition() + i. For example,
							// with first visible position 4 and selected position 6, child 2 gets
							// the highlight colours and the other visible rows are reset.
							if (position == parent.getFirstVisiblePosition() + i) {
								tv.setTextColor(getResources().getColor(
										R.drawable.orange));
								tv_date
										.setTextColor(getResources().getColor(
												R.drawable.gray_date_on));
							} else {
								tv.setTextColor(getResources().getColor(
										R.drawable.dark));
								tv_date
										.setTextColor(getResources().getColor(
												R.drawable.gray_date_un));
							}
						}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
						// Only title colours are reset here; date colours keep whatever the last
						// selection set.
						for (int i = 0; i < parent.getChildCount(); i++) {
							TextView tv = (TextView) parent.getChildAt(i)
									.findViewById(R.id.Event_list_item_title);
							tv
									.setTextColor(android.graphics.Color.BLACK);
						}
					}
				});

		// Makes a long press call onCreateContextMenu; the chosen item then reaches
		// onContextItemSelected carrying an AdapterContextMenuInfo for the pressed row.
		registerForContextMenu(getListView());

		// 新增活动按钮
		button_addEvent = (Button) findViewById(R.id.EventListCanvas_Button_AddEvent);
		button_addEvent
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						Intent intent = new Intent(EventListCanvas.this,
								AddEventCanvas.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * 覆盖页面的back按钮，退出前弹出确认对话框
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key is consumed while the dialog is shown; only the positive button calls
		// finish, and cancelling leaves the activity running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(EventListCanvas.this).setMessage(
					R.string.Global_Alert_ISExit).setCancelable(true)
					.setNegativeButton(R.string.Global_Dialog_No,
							new DialogInterface.OnClickListener() {
								// cancel
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							}).setPositiveButton(R.string.Global_Dialog_Yes,
							new DialogInterface.OnClickListener() {
								// exit
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									finish();
								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventdb.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCursor != null) {
			// Requery picks up rows changed while this activity was in the background;
			// notifyDataSetChanged then redraws the list with the new count.
			mCursor.requery();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		//注册中央广播接收器
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		// A new receiver is created on each resume and unregistered in onPause, which relies on gr
		// having been set here.
		registerReceiver(gr, mFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();

	    //卸载中央广播接收器
		unregisterReceiver(gr);  

	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// 传递元数据
		Bundle bundle = new Bundle();
		// Rows are shown in cursor order, so the clicked position is also the cursor position. The
		// id argument is only the adapter's position, so the database row id is read from the _id
		// column instead.
		mCursor.moveToPosition(position);

		bundle.putLong(Data.KEY_LOCAL_ROW_ID, mCursor.getLong(mCursor
				.getColumnIndex("_id")));

		startActivity(new Intent(EventListCanvas.this, EventTabMain.class)
				.putExtras(bundle));
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_list_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.EventListCanvas_ContextMenu_Delete:
			// The needed columns are read before the delete, because after the requery below the
			// cursor no longer holds this row.
			mCursor.moveToPosition(info.position);

			long id = mCursor.getLong(mCursor
					.getColumnIndex("_id"));

			long sid = mCursor.getLong(mCursor
					.getColumnIndex("sid"));

			String title = mCursor.getString(mCursor
					.getColumnIndex("title"));

			// Delete, then requery, then notify, so the row leaves the list at once and every
			// later row moves up one position.
			eventdb.deleteEventByRowID(id);
			mCursor.requery();
			adapter.notifyDataSetChanged();

			UploadDbAdapter uploaddb = new UploadDbAdapter(this);
			uploaddb.open();
			// After the local delete, a task for the "eventerinfo" table is written to the upload
			// database with the local row id, sid and title; the database is opened and closed
			// around this one call.
			uploaddb.addTaskByID("eventerinfo", id, 3, sid,
					title, "");
			uploaddb.close();

			return true;
		// Deletes the local row the same way, but writes no upload task.
		case R.id.EventListCanvas_ContextMenu_Remove:

			mCursor.moveToPosition(info.position);

			id = mCursor.getLong(mCursor
					.getColumnIndex("_id"));

			sid = mCursor.getLong(mCursor
					.getColumnIndex("sid"));

			eventdb.deleteEventByRowID(id);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_list_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.EventListCanvas_Menu_Add:
			Intent intent = new Intent(EventListCanvas.this,
					AddEventCanvas.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {

	}

	/**
	 * Builds each row from the shared cursor: getView moves the cursor to the requested position
	 * and reads the title, date and isupload columns, while getItem and getItemId return the
	 * position itself.
	 */
	class MyAdapter extends BaseAdapter {

		private ViewHolder holder = new ViewHolder();

		private Context context;

		private Cursor mCursor;

		private LayoutInflater mInflater;

		public MyAdapter(final Context context, final Cursor mCursor) {
			super();
			this.context = context;
			this.mCursor = mCursor;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows the cursor, so it changes only after a requery followed by
			// notifyDataSetChanged.
			return mCursor.getCount();
		}

		@Override
		public Object getItem(final int position) {
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View currentView;
			if (position == mCursor.getCount()) {

				currentView = mInflater.inflate(R.layout.list_bottom_button,
						null);
				holder.itemButton = (Button) currentView
						.findViewById(R.id.Global_List_Botton_Button);
				holder.itemButton.setText("more");// 底部button的文字
				currentView.setTag(holder);

			} else {
				mCursor.moveToPosition(position);

				currentView = mInflater.inflate(R.layout.event_list_item, null);

				holder.itemTitle = (TextView) currentView
						.findViewById(R.id.Event_list_item_title);

				holder.itemTitle.setText(mCursor.getString(mCursor
						.getColumnIndex("title")));

				holder.itemDate = (TextView) currentView
						.findViewById(R.id.Event_list_item_date);

				// The pattern is the R.array.DateStyle entry at index Data.DATE_SYTLE. startdate
				// and enddate are read as millisecond values for Date(long), formatted with that
				// same pattern and joined by three spaces.
				StringBuilder startdate = new StringBuilder(new SimpleDateFormat(
						getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
						.format(new Date(
								mCursor.getLong(mCursor
										.getColumnIndex("startdate")))))
						.append("   ");

				String enddate = new SimpleDateFormat(
						getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
						.format(new Date(
								mCursor.getLong(mCursor
										.getColumnIndex("enddate"))));

				holder.itemDate.setText(startdate.append(enddate).toString());

				holder.itemImage = (ImageView) currentView
						.findViewById(R.id.Event_list_item_icon);

				holder.itemImage.setImageResource(R.drawable.trip_list_icon_small);
				
				holder.itemImage_Status = (ImageView) currentView
				.findViewById(R.id.Event_list_item_status);
		
		           // The integer isupload column is passed to Tools.getStatusIconId, and the
		           // returned drawable id becomes the row's status icon.
		           holder.itemImage_Status.setImageResource(Tools.getStatusIconId(mCursor.getInt(
		  				    mCursor.getColumnIndex("isupload"))));
				
				currentView.setTag(holder);
			}

			return currentView;
		}

	}

	/**
	 * Holds one row's views; getView fills the fields for the layout it inflates and stores the
	 * holder as that view's tag.
	 */
	static class ViewHolder {
		TextView itemTitle;
		TextView itemDate;
		ImageView itemImage;
		ImageView itemImage_Status;
		Button itemButton;
	}
}
