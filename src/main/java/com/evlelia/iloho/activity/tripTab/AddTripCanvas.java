/*
 * Collects a trip's title, departure and return dates and a privacy choice, then stores the trip
 * locally and queues it for upload. Each date button keeps its chosen date as a millisecond Long
 * in its view tag and shows it as text formatted with the pattern chosen from the DateStyle array
 * by Data.DATE_SYTLE. The submit handler reads those tags back, but only after checkNull passes. A
 * positive row id from addTrip leads to an upload task, then TripTabMain opens with that id and
 * the title, and this screen finishes. A GlobalReceiver is registered in onResume and unregistered
 * in onPause, so the two stay paired.
 */
package com.evlelia.iloho.activity.tripTab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

public class AddTripCanvas extends Activity {

	private final static String TAG = "AddTripCanvas";
	
	private EditText edittext_title = null;
	private Button button_departuredate = null;
	private Button button_returndate =null;
	private Spinner spinner_privacy = null;
	private Button button_submit = null;
	
	private GlobalReceiver gr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_trip);
		
		findView();
		action();
		
	}	
		
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG); 
		gr = new GlobalReceiver();   
		this.registerReceiver(gr, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		this.unregisterReceiver(gr);
	}

	private void findView(){
		edittext_title = (EditText)findViewById(R.id.AddTripCanvas_EditText_Title);
		button_departuredate = (Button)findViewById(R.id.AddTripCanvas_Button_DepartureDate);
		button_returndate = (Button)findViewById(R.id.AddTripCanvas_Button_ReturnDate);
		spinner_privacy = (Spinner)findViewById(R.id.AddTripCanvas_Spinner_Privacy);
		button_submit = (Button)findViewById(R.id.AddTripCanvas_Button_AddTrip);
	}
	
	private void action(){
		button_departuredate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				// The tag holds the last date picked; on the first open it is null, so the picker
				// starts on today.
				if (button_departuredate.getTag() != null){
					date = new Date((Long) button_departuredate.getTag());
				}else{
					date = new Date();
				}
				
				calendar.setTime(date);
				
				new DatePickerDialog(AddTripCanvas.this, new DatePickerDialog.OnDateSetListener() {
							
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								
								Log.v(TAG, year + " " + monthOfYear + " " + dayOfMonth);
								
								// The deprecated Date constructor takes years since 1900 and a
								// zero-based month, the same month index DatePicker reports. The
								// year 2020 becomes 120, and the result is local midnight of the
								// picked day.
								Date tempdate = new Date(year-1900, monthOfYear, dayOfMonth);
								
								SimpleDateFormat sdf = new SimpleDateFormat(AddTripCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]);
								String dateString = sdf.format(tempdate);
								
								// The submit handler casts this tag back to Long for addTrip, and
								// the next open of the picker starts from it.
								button_departuredate.setTag(new Long(tempdate.getTime()));
								button_departuredate.setText(dateString);
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		button_returndate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				if (button_returndate.getTag() != null){
					date = new Date((Long)button_returndate.getTag());
				}else{
					date = new Date();
				}
				
				calendar.setTime(date);
				
				new DatePickerDialog(AddTripCanvas.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						
						Log.v(TAG, year + " " + monthOfYear + " " + dayOfMonth);
						
						Date tempdate = new Date(year-1900, monthOfYear, dayOfMonth);
						
						SimpleDateFormat sdf = new SimpleDateFormat(AddTripCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]);
						String dateString = sdf.format(tempdate);
						
						button_returndate.setTag(new Long(tempdate.getTime()));
						button_returndate.setText(dateString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		button_submit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// checkNull tests the button text, not the tag; onDateSet always sets both
				// together, so non-empty text means the tag holds a Long.
				if (checkNull()){
					TripDbAdapter tripdb = new TripDbAdapter(AddTripCanvas.this);
					tripdb.open();
					// The privacy value passed is the spinner's item position, not its label.
					long tripid = tripdb.addTrip(edittext_title.getText().toString(),
									 null,
									 null,
									 null,
									 null,
									 (Long)button_departuredate.getTag(),
									 (Long)button_returndate.getTag(),
									 spinner_privacy.getSelectedItemPosition());
					// Only a positive row id counts as a stored trip; otherwise the screen stays
					// open and just the adapter is closed.
					if (tripid > 0){
						//Add to upload database
						UploadDbAdapter uploaddb = new UploadDbAdapter(AddTripCanvas.this);
						uploaddb.open();
						// Queues a "tripinfo" task keyed by the new local row id so the trip can
						// be uploaded later.
						uploaddb.addTaskByID("tripinfo", tripid, 0, 0, edittext_title.getText().toString(), "");
						uploaddb.close();
						
						Intent intent = new Intent(AddTripCanvas.this,TripTabMain.class);
		        		Bundle bundle = new Bundle();
		        		
		        		// TripTabMain receives the local row id under Data.KEY_LOCAL_ROW_ID
		        		// together with the title.
		        		bundle.putLong(Data.KEY_LOCAL_ROW_ID, tripid);
		        		bundle.putString("title", edittext_title.getText().toString());
		        		
		        		intent.putExtras(bundle);
						startActivity(intent);
						tripdb.close();
						finish();
					}
					tripdb.close();
				}
			}
		});
		
	}
	
	/**
	 * Tests title, departure and return in that order. Because of the else-if chain, only the
	 * first empty field gets a toast, and the result is true only when all three show text.
	 */
	public boolean checkNull(){
		boolean Flag = true;
		if (edittext_title.getText().toString() == null || edittext_title.getText().toString().equals("")){
			Toast.makeText(this, R.string.AddTripCanvas_Toast_Title_CanNotBeNull, Toast.LENGTH_SHORT).show();
			Flag = false;
		}else if (button_departuredate.getText().toString() == null || button_departuredate.getText().toString().equals("")){
			Toast.makeText(this, R.string.AddTripCanvas_Toast_DepartureDate_CanNotBeNull, Toast.LENGTH_SHORT).show();
			Flag = false;
		}else if(button_returndate.getText().toString() == null || button_returndate.getText().toString().equals("")){
			Toast.makeText(this, R.string.AddTripCanvas_Toast_ReturnDate_CanNotBeNull, Toast.LENGTH_SHORT).show();
			Flag = false;
		}
		return Flag;
	}
}
