/*
 * Form for creating a new activity under a parent record, whose kind ("belongto") and local row id
 * (Data.KEY_LOCAL_ROW_ID) arrive as intent extras. When the parent is a trip, loadData prefills
 * the title from that trip's title. The location button and the date buttons work as on the edit
 * screen, each picked date kept as a Long millisecond tag. Submit checks that all four fields are
 * filled, inserts the row, queues an upload task for the new id, opens ActivityTabMain with that
 * id and finishes. The GlobalReceiver is registered in onResume and unregistered in onPause.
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
import com.evlelia.iloho.database.TripDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.map.GetMyLocationCanvas;
import com.evlelia.iloho.test.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddActivityCanvas extends Activity{

	private static final String TAG = "AddActivityCanvas";
	
	/**
	 * Overwritten in loadData from the "belongto" extra; only Data.BELONGTO_TRIP triggers the
	 * title prefill.
	 */
	private int belongto = Data.BELONGTO_TRIP;
	/**
	 * Read in loadData; it serves as the trip id for the title lookup and as the parent passed to
	 * addActivityByPID.
	 */
	private long pid = 0;	//父级ID
		
	/**
	 * Set only for trip parents; for other parents the title starts empty.
	 */
	private String inititle = null;
	
	private LocationManager manager;
	
	private EditText edittext_title = null, edittext_location = null;
	private ImageButton imagebutton_location = null;
	private Spinner spinner_privacy = null;
	private Button button_startDate = null, button_endDate = null, button_submit = null;
	
	/**
	 * Replaced on every onResume so that onPause unregisters the instance that was last
	 * registered.
	 */
	private GlobalReceiver gr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_activity);
        
        // findview must run before loadData, which may write the default title into
        // edittext_title.
        findview();
        loadData();
        action();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);   
        gr = new GlobalReceiver();                         
        registerReceiver(gr, mFilter);  
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		unregisterReceiver(gr);
	}
	
	private void findview(){
		edittext_title = (EditText)findViewById(R.id.AddActivityCanvas_EditText_Title);
		edittext_location = (EditText)findViewById(R.id.AddActivityCanvas_EditText_Location);
		imagebutton_location = (ImageButton)findViewById(R.id.AddActivityCanvas_ImageButton_Location);
		
		spinner_privacy = (Spinner)findViewById(R.id.AddActivityCanvas_Spinner_Privacy);
		
		button_submit = (Button)findViewById(R.id.AddActivityCanvas_Button_Submit);
		button_startDate = (Button)findViewById(R.id.AddActivityCanvas_Button_StartDate);
		button_endDate = (Button)findViewById(R.id.AddActivityCanvas_Button_EndDate);
	}
	
	private void loadData(){
		// Bundle.getInt returns 0 for a missing key; getExtras() itself is not null-checked, so
		// the caller must supply extras.
		belongto = this.getIntent().getExtras().getInt("belongto");
		pid = this.getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);
		
		Log.v(TAG, "belongto::" + belongto + "   pid::"+pid);
		
		//use the parent trip's title as the default activity title
		if(belongto==Data.BELONGTO_TRIP){
			TripDbAdapter tripdb = new TripDbAdapter(this);
			tripdb.open();
			// The trip is read by row id, so a trip titled "Trip" yields the default title
			// "Trip-activity"; the reads assume the row exists.
			Cursor cursor = tripdb.queryTrip(null, "_id='"+pid+"'", null, null, null, null, null);
			cursor.moveToFirst();			
			inititle = cursor.getString(cursor.getColumnIndex("title"))+"-activity";
			// The cursor and the adapter are closed right after this one read, because nothing
			// else on this screen uses them.
			cursor.close();
			tripdb.close();
			edittext_title.setText(inititle);
		}
	}
	
	private void action(){
		imagebutton_location.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same choice as on the edit screen: with a network, GetMyLocationCanvas answers
				// through onActivityResult; without one, the last known fix is used, which may be
				// null.
				if(Test.isNetworkAvailable(AddActivityCanvas.this)){
					AddActivityCanvas.this.startActivityForResult(new Intent(AddActivityCanvas.this,GetMyLocationCanvas.class), 0);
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
				// On a fresh form the tag stays null until a date is picked, so the first dialog
				// opens on the current date.
				if(button_startDate.getTag()!=null){
					date = new Date(((Long)button_startDate.getTag()).longValue());
				}else{
					date = new Date();
				}
				calendar.setTime(date);
		        new DatePickerDialog(AddActivityCanvas.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							Log.v(TAG, year+" "+monthOfYear+" "+dayOfMonth);
							// The year is shifted by 1900 and the month stays zero-based as
							// DatePicker gives it, which gives local midnight of the picked day.
							Date tempdate = new Date(year-1900,monthOfYear,dayOfMonth);
							String dateString = new SimpleDateFormat(AddActivityCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);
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
		        new DatePickerDialog(AddActivityCanvas.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							Log.v(TAG, year+" "+monthOfYear+" "+dayOfMonth);
							// Mirrors the start-date handler, writing into the end-date button.
							Date tempdate = new Date(year-1900,monthOfYear,dayOfMonth);
							String dateString = new SimpleDateFormat(AddActivityCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);
							button_endDate.setTag(new Long(tempdate.getTime()));
							button_endDate.setText(dateString);
						}
		        	}, 
		                calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		button_submit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isNull checks the button text rather than the tag; in this code the tag is set
				// only in onDateSet, together with the text.
				if(!isNull()){
					//register into localdb
					ActivityDbAdapter activitydb = new ActivityDbAdapter(AddActivityCanvas.this);
					activitydb.open();
					// Returns the new local row id, which the upload task and the next screen both
					// use.
					long id = activitydb.addActivityByPID(belongto, pid, edittext_title.getText().toString(), (Long)button_startDate.getTag(), (Long)button_endDate.getTag(), edittext_location.getText().toString(), spinner_privacy.getSelectedItemPosition());
					
					//register into uploadlist
					UploadDbAdapter uploaddb = new UploadDbAdapter(AddActivityCanvas.this);
					uploaddb.open();
					// Queues the new row for upload with type "activiyinfo" and a third argument
					// of 0, where the edit screen passes 1.
					uploaddb.addTaskByID("activiyinfo", id, 0, 0L, edittext_title.getText().toString(), "");
					uploaddb.close();
					
					//move to the activity page
					Bundle bundle = new Bundle();
					// The new row id is passed on under the "_id" key.
					bundle.putLong("_id", id);
					startActivity(new Intent(AddActivityCanvas.this,ActivityTabMain.class).putExtras(bundle));
					// finish() only marks this screen for closing and does not end the method, so
					// the adapter close below still runs; Back will not return to the filled form.
					finish();
					
					activitydb.close();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {

		Log.v(TAG, "i am in::" + requestCode);
		// Only RESULT_OK reads the "GPS" extra; any other result leaves the location field
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			String gps = data.getExtras().getString("GPS");
			Log.v(TAG, "result:::" + gps);
			edittext_location.setText(gps);
		}
	}
	
	/**
	 * Gets the LocationManager lazily and returns the last known fix of the best enabled provider
	 * as "latitude,longitude", or null when there is no provider or no cached fix.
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
