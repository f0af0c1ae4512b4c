/*
 * Lists photo rows from PhotoDbAdapter for the logged-in user, narrowed to one activity when
 * extras are given, through a BaseAdapter that reads the shared cursor mCursor by position. New
 * photos arrive in onActivityResult, either as the camera's file or as a copy of a picked image.
 * addPhoto then inserts the row, refreshes the list and queues an add task in UploadDbAdapter. The
 * context menu drops a row and, for Delete, also queues a server delete task. The cursor is
 * requeried on each resume and after each change, and a GlobalReceiver is registered only between
 * onResume and onPause.
 */
package com.evlelia.iloho.activity.activityTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.PhotoDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The photos of an activity (extras "_id" and "privacy"), or all the user's photos (no extras).
 * A photo is taken with the camera or picked on the device, kept under ilohoMob/photo on the
 * external storage and queued for upload.
 */
public class PhotoListCanvas extends ListActivity {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a picked image; any
	 * code other than TAKE_PHOTO is handled as a pick.
	 */
	private static final int TAKE_PHOTO = 0;
	private static final int GET_PHOTO = 1;

	/** -1 lists all the user's photos */
	private long activityid = -1;
	/** -1 asks the privacy of each new photo */
	private int privacy = -1;
	/** the file the camera is asked to write */
	private File newPhoto = null;

	private PhotoDbAdapter photodb = null;
	/**
	 * Shared by the adapter, the click handler and the context menu. Each reader moves it to a
	 * list position first, so it must be requeried after every database change and before
	 * notifyDataSetChanged.
	 */
	private Cursor mCursor = null;
	private MyAdapter adapter = null;
	/**
	 * A new receiver is created in each onResume and unregistered in onPause, so every
	 * registration has a matching unregister.
	 */
	private GlobalReceiver gr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_list_main);

		// sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so the
		// name can be pasted into the selection as a literal.
		String selection = "username=" + DatabaseUtils.sqlEscapeString(String.valueOf(Data.nowLoginUserName));
		if (getIntent().getExtras() != null) {
			// With extras but no "_id", activityid stays -1, the filter matches rows whose
			// activityid is -1, and the back key still asks before closing.
			activityid = getIntent().getExtras().getLong("_id", -1);
			// A missing privacy key reads as 0, which onActivityResult treats as a privacy already
			// chosen, so it does not ask.
			privacy = getIntent().getExtras().getInt("privacy");
			selection += " and activityid='" + activityid + "'";
		}
		photodb = new PhotoDbAdapter(this);
		photodb.open();
		// startManagingCursor ties the cursor to this activity's lifecycle; requery calls below
		// refresh it in place instead of replacing it.
		mCursor = photodb.queryPhoto(null, selection, null, null, null, "modifydate desc", null);
		startManagingCursor(mCursor);
		adapter = new MyAdapter();
		setListAdapter(adapter);
		getListView().setEmptyView(findViewById(R.id.empty));
		// A long press on a row opens photo_list_context_menu, which onContextItemSelected
		// handles.
		registerForContextMenu(getListView());

		findViewById(R.id.PhotoListCanvas_Button_TakePhoto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePhoto();
			}
		});
		findViewById(R.id.PhotoListCanvas_Button_GetPhoto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPhoto();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up rows that changed while this screen was hidden.
		mCursor.requery();
		adapter.notifyDataSetChanged();
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		registerReceiver(gr, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(gr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// photodb stays open from onCreate until here, so addPhoto and the context menu can use it
		// at any time in between.
		photodb.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// only the list of all photos asks before the app closes
		if (keyCode == KeyEvent.KEYCODE_BACK && activityid == -1) {
			new AlertDialog.Builder(this).setMessage(R.string.Global_Alert_ISExit).setCancelable(true)
					.setNegativeButton(R.string.Global_Dialog_No, null)
					.setPositiveButton(R.string.Global_Dialog_Yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			// Returning true consumes the key, so the screen closes only through the Yes button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private File photoFolder() {
		// Resolves to the external storage root, then Data.appName, then Data.PATH_PHOTO_FILE.
		// mkdirs returns false when the folder already exists, and its result is ignored.
		File folder = new File(Environment.getExternalStorageDirectory(), Data.appName + File.separator + Data.PATH_PHOTO_FILE);
		folder.mkdirs();
		return folder;
	}

	private void takePhoto() {
		// The name is the current time in milliseconds plus .jpg. The field keeps it until the
		// camera returns, because the result Intent is not read for TAKE_PHOTO.
		newPhoto = new File(photoFolder(), System.currentTimeMillis() + ".jpg");
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newPhoto)), TAKE_PHOTO);
	}

	private void getPhoto() {
		// The result Uri of the chosen image arrives in data.getData().
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GET_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker adds nothing.
		if (resultCode != Activity.RESULT_OK)
			return;
		final File photo;
		if (requestCode == TAKE_PHOTO) {
			photo = newPhoto;
		} else {
			// the picked image is copied, so the photo stays when the original goes
			photo = new File(photoFolder(), System.currentTimeMillis() + ".jpg");
			try {
				// The content resolver opens the picked Uri, whatever provider it comes from.
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(photo);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends the
				// loop.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				in.close();
				out.close();
			} catch (Exception e) {
				// Any failure to open, read or write drops the photo: no row and no upload task
				// are added.
				e.printStackTrace();
				return;
			}
		}
		// Inside an activity, the activity's privacy is reused. In the list of all photos, the
		// user picks one, and the chosen index in R.array.Privacy becomes the privacy value.
		if (privacy != -1) {
			addPhoto(photo, privacy);
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.Global_Alert_Privacy)
					.setItems(getResources().getStringArray(R.array.Privacy), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							addPhoto(photo, which);
							dialog.dismiss();
						}
					}).show();
		}
	}

	private void addPhoto(File photo, int privacy) {
		// The file path is passed in two arguments; the location is null when no fix is known.
		long id = photodb.addPhotoByActivityID(activityid, photo.getPath(), photo.getPath(), getMyLocation(), privacy);
		// The requery comes before the notify, so the adapter's count and rows include the new
		// photo.
		mCursor.requery();
		adapter.notifyDataSetChanged();
		UploadDbAdapter uploaddb = new UploadDbAdapter(this);
		uploaddb.open();
		// Queues an add task (action 0) for the new row id, with no server id, title or content
		// yet.
		uploaddb.addTaskByID("photoinfo", id, 0, 0, "", "");
		uploaddb.close();
	}

	/** the last fix of the best provider as "lat,lng", or null */
	private String getMyLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// An empty Criteria with enabledOnly true gives an enabled provider or null. No new fix is
		// requested, only the last cached one is read.
		String provider = manager.getBestProvider(new Criteria(), true);
		Location location = provider == null ? null : manager.getLastKnownLocation(provider);
		// For example, a fix at 48.85, 2.35 gives "48.85,2.35".
		return location == null ? null : location.getLatitude() + "," + location.getLongitude();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's item ids are positions, so the position also indexes the cursor. The row's
		// _id is passed on to the detail screen.
		mCursor.moveToPosition(position);
		Bundle bundle = new Bundle();
		bundle.putLong("_id", mCursor.getLong(mCursor.getColumnIndex("_id")));
		startActivity(new Intent(this, PhotoContentCanvas.class).putExtras(bundle));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// These menu items do the same as the two buttons.
		case R.id.PhotoListCanvas_Menu_TakePhoto:
			takePhoto();
			return true;
		case R.id.PhotoListCanvas_Menu_GetPhoto:
			getPhoto();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.photo_list_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.PhotoListCanvas_ContextMenu_Delete:
		case R.id.PhotoListCanvas_ContextMenu_Remove:
			// the row's ids are read before it is deleted
			mCursor.requery();
			// info.position indexes the freshly requeried cursor; it matches the list because both
			// use the same query and order.
			mCursor.moveToPosition(info.position);
			long id = mCursor.getLong(mCursor.getColumnIndex("_id"));
			long sid = mCursor.getLong(mCursor.getColumnIndex("sid"));
			String title = mCursor.getString(mCursor.getColumnIndex("title"));
			photodb.deletePhotoByRowID(id);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			// Delete removes it from the server too, Remove from this phone only
			if (item.getItemId() == R.id.PhotoListCanvas_ContextMenu_Delete) {
				UploadDbAdapter uploaddb = new UploadDbAdapter(this);
				uploaddb.open();
				// Action 3 asks the server to delete. The task keeps sid and title because the
				// photo row is already gone and can no longer be read.
				uploaddb.addTaskByID("photoinfo", id, 3, sid, title, "");
				uploaddb.close();
			}
			return true;
		}
		// Items of other menus are not handled here.
		return false;
	}

	/**
	 * Maps list positions straight onto mCursor rows. getItem and getItemId both return the
	 * position, and getView moves the shared cursor.
	 */
	class MyAdapter extends BaseAdapter {
		public int getCount() {
			return mCursor.getCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			mCursor.moveToPosition(position);
			// Each row shows createdate in the date pattern chosen by Data.DATE_SYTLE, followed by
			// hh:mm:ss, a 12-hour clock with no AM/PM marker. The row also shows the title and a
			// status icon taken from isupload.
			View row = getLayoutInflater().inflate(R.layout.photo_list_item, null);
			BitmapFactory.Options small = new BitmapFactory.Options();
			// inSampleSize 8 decodes at one eighth of the width and height, so a 2048x1536 photo
			// becomes 256x192, which keeps thumbnails small in memory.
			small.inSampleSize = 8;
			((ImageView) row.findViewById(R.id.Photo_list_item_icon)).setImageBitmap(
					BitmapFactory.decodeFile(mCursor.getString(mCursor.getColumnIndex("localiconurl")), small));
			((TextView) row.findViewById(R.id.Photo_list_item_title)).setText(new SimpleDateFormat(
					getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE] + " hh:mm:ss")
					.format(new Date(mCursor.getLong(mCursor.getColumnIndex("createdate")))));
			((TextView) row.findViewById(R.id.Photo_list_item_subTitle)).setText(mCursor.getString(mCursor.getColumnIndex("title")));
			((ImageView) row.findViewById(R.id.Photo_list_item_status)).setImageResource(
					Tools.getStatusIconId(mCursor.getInt(mCursor.getColumnIndex("isupload"))));
			return row;
		}
	}
}
