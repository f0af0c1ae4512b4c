/*
 * Form screen for one hotel entry of a trip, either showing an existing row for editing or adding
 * a new one. The "type" extra chooses the layout, how loadData fills the fields, and which OK
 * handler action installs. Check-in and check-out dates are kept as epoch milliseconds in the date
 * buttons' tags, while the button text shows the formatted date. A successful insert or update
 * also queues an upload task through UploadDbAdapter. The location button opens a map screen whose
 * returned address fills the address field.
 */
package com.evlelia.iloho.activity.tripTab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.HotalDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.map.GetMyLocationCanvas;
import com.evlelia.iloho.test.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HotalContentCanvas extends Activity
{
	/**
	 * Read from the "type" extra; getInt yields 0 when the key is absent, which selects show mode.
	 */
	public static final int TYPE_SHOW_CONTENT = 0;
	public static final int TYPE_ADD_HOTAL = 1;
	
	private int type = TYPE_SHOW_CONTENT;
	
	private HotalDbAdapter hotaldb;
	private EditText edittext_name;
	private EditText edittext_address;
	private Button button_checkin_date;
	private Button button_checkout_date;
	private Spinner spinner_privacy;
	private ImageButton button_location;
	/**
	 * Set only in add mode, from the "tripid" extra.
	 */
	private long tripid = 0;
	/**
	 * Set only in show mode, from the "_id" extra, and used for the row query and the update.
	 */
	private long hotalid = 0;
	private Cursor mCursor;
	private Button button_ok;
	private Bundle bundle;
	private GlobalReceiver gr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		bundle = this.getIntent().getExtras();
		type = bundle.getInt("type");

		

		// Both layouts must contain the view ids that findView looks up.
		if(type == TYPE_SHOW_CONTENT)
			setContentView(R.layout.hotal_content);
		else
			setContentView(R.layout.add_hotal);

		hotaldb = new HotalDbAdapter(this);
		hotaldb.open();

		// The order matters: the views must be found before loadData fills them, and mCursor must
		// be loaded before action installs the update handler that reads it.
		findView();

		loadData();

		action();
	}
	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		hotaldb.close();
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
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
		edittext_name = (EditText) findViewById(R.id.HotalContentCanvas_EditText_HotalName);
		edittext_address = (EditText) findViewById(R.id.HotalContentCanvas_EditText_HotalAddress);
		spinner_privacy = (Spinner) findViewById(R.id.HotalContentCanvas_Spinner_Privacy);
		button_ok = (Button) findViewById(R.id.HotalContentCanvas_Button_OK);
		button_location = (ImageButton) findViewById(R.id.HotalContentCanvas_Button_GetLocation);
		button_checkin_date = (Button) findViewById(R.id.HotalContentCanvas_Button_CheckInDate);
		button_checkout_date = (Button) findViewById(R.id.HotalContentCanvas_Button_CheckOutDate);
	}
	
	
	
	private void loadData()
	{
		if(type == TYPE_SHOW_CONTENT)
		{
			hotalid = bundle.getLong("_id");
			mCursor = hotaldb.queryHotal(null, "_id='" + hotalid + "'", null, null, null, null, null);
			startManagingCursor(mCursor);
			
			// finish() does not end onCreate; action() still runs before the activity closes.
			if(mCursor == null || mCursor.getCount() == 0)
			{
				Toast.makeText(this, R.string.Global_Erro_CanNotFindCursor, Toast.LENGTH_SHORT).show();
				HotalContentCanvas.this.finish();
			}
			else
			{
				mCursor.moveToFirst();
				edittext_name.setText(mCursor.getString(mCursor.getColumnIndex("name")));
				edittext_address.setText(mCursor.getString(mCursor.getColumnIndex("address")));
				// Privacy is stored as the spinner's item index.
				spinner_privacy.setSelection(mCursor.getInt(mCursor.getColumnIndex("privacy")));
				button_ok.setText(R.string.Global_Text_Update);
				
				button_checkin_date.setText(new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("checkindate")))));
				// The tag holds the raw milliseconds that are saved later; the text is only for
				// display.
				button_checkin_date.setTag(new Long(mCursor.getLong(mCursor.getColumnIndex("checkindate"))));
				button_checkout_date.setText(new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("checkoutdate")))));
				button_checkout_date.setTag(new Long(mCursor.getLong(mCursor.getColumnIndex("checkoutdate"))));
			}
		}
		else
		{
			tripid = bundle.getLong("tripid");
			button_ok.setText(R.string.Global_Text_Submit);
		}
	}

	private void action()
	{
		button_location.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The location screen's result arrives in onActivityResult under request code 0.
				if(!Test.isNetworkAvailable(HotalContentCanvas.this))
				{
					Toast.makeText(HotalContentCanvas.this, R.string.HotalContentCanvas_Toast_NoNetWork, Toast.LENGTH_SHORT).show();
				}
				else
					HotalContentCanvas.this.startActivityForResult(new Intent(HotalContentCanvas.this, GetMyLocationCanvas.class), 0);
			}
		});
		
		button_checkin_date.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog opens at the date in the tag, or at today when no date has been set
				// yet.
				Calendar calendar = Calendar.getInstance();
				Date date;
				if(button_checkin_date.getTag() != null)
					date = new Date((Long) button_checkin_date.getTag());
				else
					date = new Date();
				calendar.setTime(date);
				new DatePickerDialog(HotalContentCanvas.this, new DatePickerDialog.OnDateSetListener()
				{

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// The deprecated Date constructor takes years since 1900 and a zero-based
						// month, which DatePicker also supplies, so the picked day maps to local
						// midnight.
						java.util.Date tempdate = new java.util.Date(year - 1900, monthOfYear, dayOfMonth);
						
						String dateString = new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);
						button_checkin_date.setTag(new Long(tempdate.getTime()));
						
						button_checkin_date.setText(dateString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		button_checkout_date.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar calendar = Calendar.getInstance();
				Date date;
				if(button_checkout_date.getTag() != null)
					date = new Date((Long) button_checkout_date.getTag());
				else
					date = new Date();
				calendar.setTime(date);
				new DatePickerDialog(HotalContentCanvas.this, new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						java.util.Date tempdate = new java.util.Date(year - 1900, monthOfYear, dayOfMonth);
						
						String dateString = new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);
						button_checkout_date.setTag(new Long(tempdate.getTime()));
						
						button_checkout_date.setText(dateString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		if(type == TYPE_SHOW_CONTENT)
		{
			button_ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Requery and moveToFirst make isHaveChange compare against the currently
					// stored row.
					mCursor.requery();
					mCursor.moveToFirst();
					if(isNull())
						return;
					// When nothing differs, nothing is written, no message is shown and the screen
					// stays open.
					if(isHaveChange())
					{
						boolean b = hotaldb.updateHotalByRowID(hotalid, edittext_name.getText().toString(), edittext_address.getText().toString(), ((Long) button_checkin_date.getTag()), ((Long) button_checkout_date.getTag()), spinner_privacy.getSelectedItemPosition());
						if(b)
							Toast.makeText(HotalContentCanvas.this, R.string.HotalContentCanvas_Toast_HotalInfo_Update_Suc, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(HotalContentCanvas.this, R.string.HotalContentCanvas_Toast_HotalInfo_Update_Fal, Toast.LENGTH_SHORT).show();

						UploadDbAdapter uploaddb = new UploadDbAdapter(HotalContentCanvas.this);
						uploaddb.open();
						// The upload task is queued only when the update succeeded, with code 1
						// and 0 as the fourth argument; the screen closes in either case.
						if (b)
							uploaddb.addTaskByID("hotalinfo", hotalid, 1, 0, edittext_name.getText().toString(), "");
						uploaddb.close();

						HotalContentCanvas.this.finish();
					}
				}
			});
		}
		else
		{
			button_ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(isNull())
						return;
					
					long id = hotaldb.addHotalByTripID(tripid, edittext_name.getText().toString(), edittext_address.getText().toString(), ((Long) button_checkin_date.getTag()), ((Long) button_checkout_date.getTag()), spinner_privacy.getSelectedItemPosition());
					// A positive row id means the insert succeeded; only then is a task with code
					// 0 queued and the screen closed, otherwise the form stays open for another
					// try.
					if(id > 0)
					{
						UploadDbAdapter uploaddb = new UploadDbAdapter(HotalContentCanvas.this);
						uploaddb.open();
						uploaddb.addTaskByID("hotalinfo", id, 0, 0, edittext_name.getText().toString(), "");
						uploaddb.close();
						Toast.makeText(HotalContentCanvas.this, R.string.HotalContentCanvas_Toast_HotalInfo_Add_Suc, Toast.LENGTH_SHORT).show();
						
						HotalContentCanvas.this.finish();
					}
					else
					{
						Toast.makeText(HotalContentCanvas.this, R.string.HotalContentCanvas_Toast_HotalInfo_Add_Fal, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Returns true at the first field that differs from the cursor row. Dates are compared by
	 * their formatted text, so a stored check-in at 9:00 and a newly picked midnight on the same
	 * day count as unchanged.
	 */
	private boolean isHaveChange()
	{
		if(!edittext_name.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("name"))))
			return true;

		if(!edittext_address.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("address"))))
			return true;

		if(spinner_privacy.getSelectedItemPosition() != mCursor.getInt(mCursor.getColumnIndex("privacy")))
			return true;

		if(!button_checkin_date.getText().toString().equals((new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("checkindate")))))))
			return true;

		if(!button_checkout_date.getText().toString().equals((new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("checkoutdate")))))))
			return true;

		return false;
	}

	/**
	 * Checks name, address, check-in and check-out in that order, shows a toast for the first
	 * empty one and returns true so the caller aborts.
	 */
	private boolean isNull()
	{
		if(edittext_name.getText() == null || edittext_name.getText().toString().equals(""))
		{
			Toast.makeText(HotalContentCanvas.this, R.string.HotalContentCanvas_Toast_HotalName_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}

		if(edittext_address.getText() == null || edittext_address.getText().toString().equals(""))
		{
			Toast.makeText(HotalContentCanvas.this, R.string.HotalContentCanvas_Toast_HotalAddress_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}

		if(button_checkin_date.getText() == null || button_checkin_date.getText().toString().equals(""))
		{
			Toast.makeText(HotalContentCanvas.this, R.string.Global_Toast_CheckIn_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}

		if(button_checkout_date.getText() == null || button_checkout_date.getText().toString().equals(""))
		{
			Toast.makeText(HotalContentCanvas.this, R.string.Global_Toast_CheckOut_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}

		return false;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled, and the request code is not checked because this screen
		// starts only one activity for a result.
		switch(resultCode)
		{
			case android.app.Activity.RESULT_OK:
				Bundle bundle = data.getExtras();
				edittext_address.setText(bundle.getString("ADDRESS"));
				break;
		}
	}
}
