/*
 * Shows one stored trip in an editable form and saves the user's edits back to the local trip
 * table. onCreate reads the row id from the launching intent, opens TripDbAdapter, binds the
 * widgets, fills them from a cursor over that row, and then attaches the click listeners. The date
 * buttons carry two values: the formatted date as their label and the epoch milliseconds in their
 * tag. On update, the form is compared against the freshly re-queried row. A save writes through
 * updateTripInfo, queues an upload task when that succeeds, and broadcasts the new title to
 * TripTabMain.
 */
package com.evlelia.iloho.activity.tripTab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.TripDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TripInfoCanvas extends Activity
{
	/**
	 * Local trip row id taken from the Data.KEY_LOCAL_ROW_ID extra; it stays 0 until onCreate
	 * runs.
	 */
	private long rowid = 0;

	private TripDbAdapter tripdb;
	/**
	 * Cursor over the single trip row; set in loadData, re-queried before each update check, and
	 * closed in onDestroy.
	 */
	private Cursor mCursor;
	/**
	 * A new instance is created and registered on every resume, so onPause must unregister the
	 * current one.
	 */
	private GlobalReceiver gr = null;

	// the widgets of this page
	private EditText edit_title;
	private EditText edit_description;
	private EditText edit_departure_city;
	private EditText edit_final_destination;
	private Button button_departure_date;
	private Button button_return_date;
	private Spinner spinner_privacy;
	private Button button_track;
	private Button button_update;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_info);
		super.setTitle("ok");

		// Get the trip belong with this ID
		rowid = getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);
		Log.v("TripInfoCanvas", "id==" + rowid);

		// The adapter must be open before loadData queries it, and it stays open until onDestroy.
		tripdb = new TripDbAdapter(this);
		tripdb.open();

		// findView must come first because loadData writes into the widgets and action attaches
		// listeners to them; action also needs the mCursor that loadData sets.
		findView();

		loadData();

		action();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		tripdb.close();
		mCursor.close();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The cursor is only repositioned if loadData obtained one.
		if(mCursor != null)
			mCursor.moveToFirst();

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

	private void findView()
	{
		edit_title = (EditText) findViewById(R.id.TripInfoCanvas_EditText_Title);
		edit_description = (EditText) findViewById(R.id.TripInfoCanvas_EditText_Description);
		edit_departure_city = (EditText) findViewById(R.id.TripInfoCanvas_EditText_Departure_City);
		edit_final_destination = (EditText) findViewById(R.id.TripInfoCanvas_EditText_Final_Destionation);
		button_departure_date = (Button) findViewById(R.id.TripInfoCanvas_Button_DepartureDate);
		button_return_date = (Button) findViewById(R.id.TripInfoCanvas_Button_ReturnDate);
		spinner_privacy = (Spinner) findViewById(R.id.TripInfoCanvas_Spinner_Privacy);
		button_update = (Button) findViewById(R.id.TripInfoCanvas_Button_Update);
	}

	/**
	 * Selects the row by _id and copies its columns into the widgets, or shows a toast if no row
	 * came back.
	 */
	private void loadData()
	{
		// query database for the trip with this ID
		mCursor = tripdb.queryTrip(null, "_id='" + rowid + "'", null, null,
				null, null, null);
		// Lets the activity manage the cursor across its lifecycle.
		startManagingCursor(mCursor);

		if(mCursor != null && mCursor.getCount() != 0)
		{
			mCursor.moveToFirst();

			edit_title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
			edit_description.setText(mCursor.getString(mCursor.getColumnIndex("description")));
			edit_departure_city.setText(mCursor.getString(mCursor.getColumnIndex("departurecity")));
			edit_final_destination.setText(mCursor.getString(mCursor.getColumnIndex("finaldestination")));
			button_departure_date.setText((new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])).format(new Date(mCursor.getLong(mCursor.getColumnIndex("departuredate")))));
			// The raw milliseconds are kept in the tag because the update writes this Long, not
			// the button text.
			button_departure_date.setTag(new Long(mCursor.getLong(mCursor.getColumnIndex("departuredate"))));
			button_return_date.setText((new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])).format(new Date(mCursor.getLong(mCursor.getColumnIndex("returndate")))));
			button_return_date.setTag(new Long(mCursor.getLong(mCursor.getColumnIndex("returndate"))));
			// The privacy column holds the spinner position itself, so a stored 0 selects the
			// first entry.
			spinner_privacy.setSelection(mCursor.getInt(mCursor.getColumnIndex("privacy")));
		}
		else
			Toast.makeText(this, R.string.Global_Erro_CanNotFindCursor, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Attaches the update listener and the two date-picker listeners.
	 */
	private void action()
	{
		// When Update the trip information for this trip
		button_update.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// the change is judged against the row as it is stored now
				mCursor.requery();
				// requery leaves the cursor before its first row, so this move is needed before
				// isHaveChange reads any column.
				mCursor.moveToFirst();
				// 如果标题为空或者日期为空就不需要Update
				if(!isNull())
				{
					// 如果用户没有更新任何内容就无需Update
					if(isHaveChange())
					{
						// The dates come from the button tags as Long milliseconds, and privacy
						// comes from the spinner's selected position.
						boolean updated = tripdb.updateTripInfo(rowid, edit_title.getText().toString(), edit_description.getText().toString(), edit_departure_city.getText().toString(), edit_final_destination.getText().toString(), (Long) button_departure_date.getTag(), (Long) button_return_date.getTag(), spinner_privacy.getSelectedItemPosition());
						if(updated)
							Toast.makeText(TripInfoCanvas.this, R.string.TripInfoCanvas_Toast_UserInfo_Update_Suc, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(TripInfoCanvas.this, R.string.TripInfoCanvas_Toast_UserInfo_Update_Fal, Toast.LENGTH_SHORT).show();

						// 更新上传队列
						UploadDbAdapter uploaddb = new UploadDbAdapter(TripInfoCanvas.this);
						uploaddb.open();
						// The upload task is only queued when the local update reported success;
						// the upload adapter is opened and closed either way.
						if (updated)
							uploaddb.addTaskByID("tripinfo", rowid, 1, 0L, edit_title.getText().toString(), "");
						uploaddb.close();

						// 发消息给TripTabMain来更新title
						Intent inb = new Intent(TripTabMain.UpdateTitleReceiver.B_TAG);
						// The "title" key must match what TripTabMain.UpdateTitleReceiver reads.
						// The broadcast goes out whenever a change was found, whatever the value
						// of updated.
						Bundle bun = new Bundle();
						bun.putString("title", edit_title.getText().toString());
						inb.putExtras(bun);
						sendBroadcast(inb);
					}
				}
			}
		});

		// When Choose the departure date, pop up the datepicker
		button_departure_date.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				// The tag is null only if loadData found no row; in that case the picker starts at
				// the current date.
				if(button_departure_date.getTag() != null)
					date = new Date((Long) button_departure_date.getTag());
				else
					date = new Date();

				// The calendar supplies the dialog's starting year, 0-based month and day.
				calendar.setTime(date);
				new DatePickerDialog(TripInfoCanvas.this, new DatePickerDialog.OnDateSetListener()
				{
					@SuppressWarnings("deprecation")
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// The deprecated constructor counts years from 1900 and months from 0,
						// matching DatePicker's monthOfYear; the result is local midnight of the
						// chosen day.
						Date tempdate = new Date(year - 1900, monthOfYear, dayOfMonth);
						String dateString = new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);

						// The tag and the label are both updated, so the save writes the new
						// milliseconds and isHaveChange sees the new text.
						button_departure_date.setTag(new Long(tempdate.getTime()));
						button_departure_date.setText(dateString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// When Choose the return date, pop up the datepicker
		button_return_date.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				if(button_return_date.getTag() != null)
					date = new Date((Long) button_return_date.getTag());
				else
					date = new Date();

				// Follows the same steps as the departure picker, applied to the return-date
				// button.
				calendar.setTime(date);
				new DatePickerDialog(TripInfoCanvas.this, new DatePickerDialog.OnDateSetListener()
				{
					@SuppressWarnings("deprecation")
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						Date tempdate = new Date(year - 1900, monthOfYear, dayOfMonth);
						String dateString = new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);

						// Stores midnight of the chosen day, so the time of day held in the
						// original value is dropped.
						button_return_date.setTag(new Long(tempdate.getTime()));
						button_return_date.setText(dateString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	/**
	 * Checks the title, then the departure label, then the return label, and shows a toast only
	 * for the first empty one. It returns true if any is empty. The dates are judged by their
	 * button text, not their tag.
	 */
	private boolean isNull()
	{
		boolean value = false;
		if(edit_title.getText() == null || edit_title.getText().toString().equals(""))
		{
			value = true;
			Toast.makeText(this, R.string.Global_Toast_title_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}
		else if(button_departure_date.getText() == null || button_departure_date.getText().toString().equals(""))
		{
			value = true;
			Toast.makeText(this, R.string.Global_Toast_DepartureDate_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}
		else if(button_return_date.getText() == null || button_return_date.getText().toString().equals(""))
		{
			value = true;
			Toast.makeText(this, R.string.Global_Toast_ReturnDate_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}

		return value;
	}

	/**
	 * Compares each widget against the current cursor row, which the caller has re-queried and
	 * moved to first, and returns at the first difference. Dates are compared as formatted text,
	 * so two millisecond values that format to the same string count as unchanged. A null column
	 * never equals the widget text, so it always counts as a change.
	 */
	private boolean isHaveChange()
	{
		if(!edit_title.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("title"))))
			return true;
		else if(!edit_description.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("description"))))
			return true;
		else if(!edit_departure_city.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("departurecity"))))
			return true;
		else if(!edit_final_destination.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("finaldestination"))))
			return true;
		else if(!button_departure_date.getText().toString().equals((new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])).format(new Date(mCursor.getLong(mCursor.getColumnIndex("departuredate"))))))
			return true;
		else if(!button_return_date.getText().toString().equals((new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])).format(new Date(mCursor.getLong(mCursor.getColumnIndex("returndate"))))))
			return true;
		else if(spinner_privacy.getSelectedItemPosition() != mCursor.getInt(mCursor.getColumnIndex("privacy")))
			return true;
		else
			return false;
	}
}
