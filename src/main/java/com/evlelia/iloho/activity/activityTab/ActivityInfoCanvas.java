/*
 * Lets the user view and edit one stored activity row, chosen by the "_id" extra of the launching
 * intent. onCreate opens an ActivityDbAdapter, fills the title, location, privacy spinner and two
 * date buttons from a cursor over that row, and then wires the click handlers. Each date button
 * shows its date as text in the DateStyle pattern picked by Data.DATE_SYTLE. Its view tag holds
 * the same date as a Long of epoch milliseconds, and that tag is what gets saved. The update
 * button requeries the cursor, checks that no field is empty and compares the fields with the
 * stored row. Only when something differs does it write the row and queue an upload task. A
 * GlobalReceiver is registered in onResume and unregistered in onPause, so the two calls stay
 * paired while the screen is in the foreground.
 */
package com.evlelia.iloho.activity.activityTab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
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
import com.evlelia.iloho.database.ActivityDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.map.GetMyLocationCanvas;
import com.evlelia.iloho.test.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityInfoCanvas extends Activity{

	private static final String TAG = "ActivityInfoCanvas";
	
	private LocationManager manager;
	/**
	 * Local row id of the activity being edited, read from the "_id" extra; the load query, the
	 * change check and the update all use it.
	 */
	private long rowid = 0;
	
	private EditText edittext_title = null, edittext_location = null;
	private ImageButton imagebutton_location = null;
	private Spinner spinner_privacy = null;
	private Button button_startDate = null, button_endDate = null, button_update = null;
	
	private ActivityDbAdapter activitydb;
	/**
	 * Cursor over the single edited row, kept open until onDestroy; isHaveChange reads the stored
	 * values from it, so it must sit on the row before any read.
	 */
	private Cursor mCursor;
	
	/**
	 * Replaced by a new receiver on every onResume, so onPause always unregisters the instance
	 * that was last registered.
	 */
	private GlobalReceiver gr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);

        // getExtras() is used without a null check, so the caller must start this screen with an
        // "_id" extra.
        rowid = this.getIntent().getExtras().getLong("_id");
        activitydb = new ActivityDbAdapter(this);
        activitydb.open();
        
        // findView must run before loadData, which writes into the views; action then attaches
        // listeners to the same views.
        findView();
        loadData();
        action();
	}

	//当Activity销毁时
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activitydb.close();
		mCursor.close();
	}



	//当Activity启动时
	@Override
	protected void onResume() {
		super.onResume();
		// A managed cursor is requeried when the activity restarts, which leaves it before the
		// first row; moving back to the first row keeps the later reads valid.
		if(mCursor!=null){
			mCursor.moveToFirst();
		}
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);   
        gr = new GlobalReceiver();                         
        registerReceiver(gr, mFilter);   
	}

	
	
	//当Activity中断，即将销毁或者新的Activity启动时
	@Override
	protected void onPause(){
		super.onPause();
		// Must mirror the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(gr);
	}


	private void findView(){
		edittext_title = (EditText)findViewById(R.id.ActivityInfoCanvas_EditText_Title);
		edittext_location = (EditText)findViewById(R.id.ActivityInfoCanvas_EditText_Location);
		imagebutton_location = (ImageButton)findViewById(R.id.ActivityInfoCanvas_ImageButton_Location);
		spinner_privacy = (Spinner)findViewById(R.id.ActivityInfoCanvas_Spinner_Privacy);
		button_update = (Button)findViewById(R.id.ActivityInfoCanvas_Button_Update);
		button_startDate = (Button)findViewById(R.id.ActivityInfoCanvas_Button_StartDate);
		button_endDate = (Button)findViewById(R.id.ActivityInfoCanvas_Button_EndDate);
	}

	private void loadData(){
		// The selection is built by concatenation, so rowid 7 gives "_id='7'"; the reads below
		// assume such a row exists.
		mCursor = activitydb.queryActivity(null, "_id='"+rowid+"'", null, null, null, null, null);
		this.startManagingCursor(mCursor);
		mCursor.moveToFirst();
		edittext_title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
		edittext_location.setText(mCursor.getString(mCursor.getColumnIndex("location")));
		// Privacy is stored as the spinner's item position and restored by the same index.
		spinner_privacy.setSelection(mCursor.getInt(mCursor.getColumnIndex("privacy")));
		// The start date is stored as epoch milliseconds. The text shows it formatted, and the tag
		// keeps the raw value, so the picker and the update use the exact time instead of parsing
		// the text back.
		button_startDate.setText(new SimpleDateFormat(ActivityInfoCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("startdate")))));
		button_startDate.setTag(new Long(mCursor.getLong(mCursor.getColumnIndex("startdate"))));
		button_endDate.setText(new SimpleDateFormat(ActivityInfoCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("enddate")))));
		button_endDate.setTag(new Long(mCursor.getLong(mCursor.getColumnIndex("enddate"))));
	}
	
	private void action(){
		imagebutton_location.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When the network is available, GetMyLocationCanvas is opened with request code 0
				// and its answer arrives in onActivityResult; otherwise the last known fix is
				// used, which may be null and then leaves the field empty.
				if(Test.isNetworkAvailable(ActivityInfoCanvas.this)){
					ActivityInfoCanvas.this.startActivityForResult(new Intent(ActivityInfoCanvas.this,GetMyLocationCanvas.class), 0);
				}else{
					edittext_location.setText(getMyLocation());
				}
			}
		});
		
		button_startDate.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				// Opens the picker on the date already held in the tag; without a tag it opens on
				// the current date.
				if(button_startDate.getTag()!=null){
					date = new Date(((Long)button_startDate.getTag()).longValue());
				}else{
					date = new Date();
				}
				calendar.setTime(date);
		        new DatePickerDialog(ActivityInfoCanvas.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							Log.v(TAG, year+" "+monthOfYear+" "+dayOfMonth);
							// The deprecated Date constructor takes the year minus 1900 (2000
							// becomes 100) and a zero-based month, the same base DatePicker
							// supplies; the result is local midnight of the picked day.
							Date tempdate = new Date(year-1900,monthOfYear,dayOfMonth);
							String dateString = new SimpleDateFormat(ActivityInfoCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);
							// The tag and the text are set together, so the saved value and the
							// shown text describe the same day.
							button_startDate.setTag(new Long(tempdate.getTime()));
							button_startDate.setText(dateString);
						}
		        	}, 
		                calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		button_endDate.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				if(button_endDate.getTag()!=null){
					date = new Date(((Long)button_endDate.getTag()).longValue());
				}else{
					date = new Date();
				}
				calendar.setTime(date);
		        new DatePickerDialog(ActivityInfoCanvas.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							Log.v(TAG, year+" "+monthOfYear+" "+dayOfMonth);
							// Same conversion as for the start date, here writing into the
							// end-date button.
							Date tempdate = new Date(year-1900,monthOfYear,dayOfMonth);
							String dateString = new SimpleDateFormat(ActivityInfoCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);
							button_endDate.setTag(new Long(tempdate.getTime()));
							button_endDate.setText(dateString);
						}
		        	}, 
		                calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		button_update.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				//requery
				mCursor.requery();
				mCursor.moveToFirst();
				// The && short-circuits, so isHaveChange runs only after every field passes
				// isNull; when nothing differs the click does nothing and shows no message.
				if(!isNull() && isHaveChange()){
					boolean result = activitydb.updateActivityByRowID(rowid, edittext_title.getText().toString(),
																			 edittext_location.getText().toString(),
																			 (Long)button_startDate.getTag(),
																			 (Long)button_endDate.getTag(),
																			 spinner_privacy.getSelectedItemPosition());
					if(result){
						Toast.makeText(ActivityInfoCanvas.this, R.string.ActivityInfoCanvas_Update_Suc, Toast.LENGTH_SHORT).show();
						UploadDbAdapter uploaddb = new UploadDbAdapter(ActivityInfoCanvas.this);
						uploaddb.open();
						// Queues an upload task for this row with type "activiyinfo" and a third
						// argument of 1, unlike the 0 that AddActivityCanvas passes when it first
						// adds an activity.
						uploaddb.addTaskByID("activiyinfo", rowid, 1, 0L, edittext_title.getText().toString(), "");
						uploaddb.close();
					}else{
						Toast.makeText(ActivityInfoCanvas.this, R.string.ActivityInfoCanvas_Update_Fal, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Checks title, location, start date and end date in that order, and returns true with a toast
	 * for the first one whose text is null or empty.
	 */
	private boolean isNull(){
		if(edittext_title.getText()==null||edittext_title.getText().toString().equals("")){
			Toast.makeText(this, R.string.Global_Toast_title_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}
		
		if(edittext_location.getText()==null||edittext_location.getText().toString().equals("")){
			Toast.makeText(this, R.string.Global_Toast_Location_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}
		
		if(button_startDate.getText()==null||button_startDate.getText().toString().equals("")){
			Toast.makeText(this, R.string.Global_Toast_StartDate_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}
		
		if(button_endDate.getText()==null||button_endDate.getText().toString().equals("")){
			Toast.makeText(this, R.string.Global_Toast_EndDate_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true on the first field that differs from the row under mCursor. Dates are compared
	 * as formatted text, so a new timestamp that formats to the same text counts as unchanged.
	 */
	private boolean isHaveChange(){
		if(!edittext_title.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("title")))) return true;
		if(!edittext_location.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("location")))) return true;
		if(spinner_privacy.getSelectedItemPosition()!=mCursor.getInt(mCursor.getColumnIndex("privacy"))) return true;
		if(!button_startDate.getText().toString().equals(new SimpleDateFormat(ActivityInfoCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("startdate")))))) return true;
		if(!button_endDate.getText().toString().equals(new SimpleDateFormat(ActivityInfoCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("enddate")))))) return true;
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		Log.v(TAG, "i am in::" + requestCode);
		// Only RESULT_OK reads the "GPS" extra; a cancelled location screen leaves the field as it
		// was.
		if (resultCode == Activity.RESULT_OK) {
			String s = data.getExtras().getString("GPS");
			Log.v(TAG, "result:::" + s);
			edittext_location.setText(data.getExtras().getString("GPS"));
		}
	}
	
	/**
	 * Gets the LocationManager lazily on first use. It picks the best enabled provider for empty
	 * Criteria and returns the last known fix as "latitude,longitude", for example "12.5,-3.25".
	 * It returns null when no provider is enabled or none has a cached fix.
	 */
	private String getMyLocation() {
		if (manager == null) {
			manager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
		}
		Criteria criteria = new Criteria();
		String bestProvider = manager.getBestProvider(criteria, true);
		Location mLocation = bestProvider == null ? null : manager.getLastKnownLocation(bestProvider);
		if (mLocation == null)
			return null;
		StringBuilder bs = new StringBuilder();
		bs.append(mLocation.getLatitude()).append(",")
				.append(mLocation.getLongitude());
		return bs.toString();
	}
	
}
