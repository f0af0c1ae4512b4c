package com.evlelia.iloho.activity.tripTab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.FlightDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * Title:			FlightContentCanvas
 * Notice:			Show information of one flight or add a flight into one trip, chosen by the 'type' int extras
 * Description:		Basic function
 * 				Details: 1, Load the flight information from the "database" according to the "_id" extras
 * 					 2, Update the flight information to the "database"
 * 					 3, Add an upload task for the flight information to the "upload database"
 * 					 4, Click the button_departure_date or button_return_date will pop up a DatePickerDialog for users 
 * 					    to choose a day, and then show it on the selected button
 * 					 5, Add a flight into one trip according to the "tripid" extras
 */
public class FlightContentCanvas extends Activity {
	//Global variable
	//remember the type of adding a flight into one trip or viewing the flight information itself
	private static int type=0;//0 is view the flight information; other values are add flight into one trip
	//store the flightid
	private static long flightid=0;
	private static long tripid=0;
	//instance the demo of the global broadcast receiver to response it
	private GlobalReceiver gr=null;
	//instance the demo of the flight database 
	private FlightDbAdapter flightdb;
	//instance the demo of the local cursor
	private Cursor cursor;
	//instance the demo of the GUI components
	private EditText edittext_title;
	private EditText edittext_airline_name;
	private EditText edittext_departure_city;
	private EditText edittext_final_destination;
	private Button button_departure_date;
	private Button button_return_date;
	private Spinner spinner_privacy;
	private Spinner spinner_cabintype;
	private Button button_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Control go to the different UI
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//get the extras, and remember the type (0 means views the flight information, others mean add flight)
		Bundle bundle = this.getIntent().getExtras();
		type = bundle.getInt("type");
		
		if(type==0){//view the flight information
			setContentView(R.layout.flight_content);
		}else{//add flight information
			setContentView(R.layout.add_flight);
		}
		
		//findview
		findView();
		
		//instance database
		flightdb = new FlightDbAdapter(this);
		flightdb.open();
		//load data by setting flight information on the GUI components
		loadData(bundle);
		
		//listeners
		action();	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		flightdb.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//ask the uploadservice
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		registerReceiver(gr, mFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//cancel the broadcast receiver
		unregisterReceiver(gr);
	}
	
	private void findView(){
		edittext_title = (EditText)findViewById(R.id.FlightContentCanvas_EditText_Title);
		edittext_airline_name = (EditText)findViewById(R.id.FlightContentCanvas_EditText_AirLineName);
		edittext_departure_city = (EditText)findViewById(R.id.FlightContentCanvas_EditText_Departure_City);
		edittext_final_destination = (EditText)findViewById(R.id.FlightContentCanvas_EditText_Final_Destination);
		button_departure_date = (Button)findViewById(R.id.FlightContentCanvas_Button_Departrue_Date);
		button_return_date = (Button)findViewById(R.id.FlightContentCanvas_Button_ReturnDate);
		spinner_privacy = (Spinner)findViewById(R.id.FlightContentCanvas_Spinner_Privacy);
		button_ok = (Button)findViewById(R.id.FlightContentCanvas_Button_Ok);
		spinner_cabintype = (Spinner)findViewById(R.id.FlightContentCanvas_Spinner_CabinType);
	}
	
	private void loadData(Bundle bundle){
		if(type==0){//view flight information
			//get flightid from the extras
			flightid = bundle.getLong("_id");
			
			button_ok.setText(R.string.Global_Text_Update);
			//query the flight which is what we want to see
			cursor = flightdb.queryFlight(null, "_id='"+flightid+"'", null, null, null, null, null);
			startManagingCursor(cursor);
			if(cursor!=null&&cursor.getCount()!=0){//not empty
				//set data
				cursor.moveToFirst();
				edittext_title.setText(cursor.getString(cursor.getColumnIndex("title")));
				edittext_airline_name.setText(cursor.getString(cursor.getColumnIndex("airlinename")));
				edittext_departure_city.setText(cursor.getString(cursor.getColumnIndex("departure")));
				edittext_final_destination.setText(cursor.getString(cursor.getColumnIndex("finaldestination")));
				button_departure_date.setText(new SimpleDateFormat(this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(cursor.getLong(cursor.getColumnIndex("departuredate")))));
				button_departure_date.setTag(new Long(cursor.getLong(cursor.getColumnIndex("departuredate"))));
				button_return_date.setText(new SimpleDateFormat(this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(cursor.getLong(cursor.getColumnIndex("returndate")))));
				button_return_date.setTag(new Long(cursor.getLong(cursor.getColumnIndex("returndate"))));
				spinner_privacy.setSelection(cursor.getInt(cursor.getColumnIndex("privacy")));
				spinner_cabintype.setSelection(cursor.getInt(cursor.getColumnIndex("cabintype")));
			}else{//empty
				Toast.makeText(this, R.string.Global_Erro_CanNotFindCursor, Toast.LENGTH_SHORT).show();
			}
		}else{// add flight information
			tripid = bundle.getLong("tripid");
			button_ok.setText(R.string.Global_Text_Submit);
		}
	}
	
	private void action(){
		//watchfor when clicking the departure date
		button_departure_date.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//set up default value to DatePickerDialog
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				//check whether it is null or not
				if(button_departure_date.getTag()!=null){//not null
					date = new Date(((Long)button_departure_date.getTag()).longValue());
				}else{
					date = new Date();
				}
				calendar.setTime(date);

				new DatePickerDialog(FlightContentCanvas.this,new OnDateSetListener(){

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Date tempdate = new Date(year-1900,monthOfYear,dayOfMonth);
						String dateString = new SimpleDateFormat(FlightContentCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);
						button_departure_date.setTag(new Long(tempdate.getTime()));
						button_departure_date.setText(dateString);
					}				
				},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
			}			
		});
		
		//watch for when clicking the return date
		button_return_date.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//set up default value to DatePickerDialog
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				if(button_return_date.getTag()!=null){//not null
					date = new Date(((Long)button_return_date.getTag()).longValue());
				}else{
					date = new Date();
				}
				calendar.setTime(date);
				
				new DatePickerDialog(FlightContentCanvas.this,new OnDateSetListener(){

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Date tempdate = new Date(year-1900,monthOfYear,dayOfMonth);
						String datestring = new SimpleDateFormat(FlightContentCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(tempdate);
						button_return_date.setTag(new Long(tempdate.getTime()));
						button_return_date.setText(datestring);
					}				
				},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
			}			
		});
		
		if(type==0){//view flight information
			//watch for when click the update button
			button_ok.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					cursor.requery();
					cursor.moveToFirst();
					
					if(!isNull()&&isHaveChange()){
						boolean flag = flightdb.updateFlightByRowID(flightid, edittext_title.getText().toString(), edittext_airline_name.getText().toString(), edittext_departure_city.getText().toString(),
								edittext_final_destination.getText().toString(), (Long)button_departure_date.getTag(), (Long)button_return_date.getTag(), spinner_privacy.getSelectedItemPosition(), spinner_cabintype.getSelectedItemPosition());
						if(flag){
							Toast.makeText(FlightContentCanvas.this, R.string.FlightContentCanvas_Toast_FlightInfo_Update_Suc, Toast.LENGTH_SHORT).show();							
						}else{
							Toast.makeText(FlightContentCanvas.this, R.string.FlightContentCanavs_Toast_FlightInfo_Update_Fal, Toast.LENGTH_SHORT).show();
						}
						//add a task or update a task in the uploaddatabase for uploadservice
						UploadDbAdapter uploaddb = new UploadDbAdapter(FlightContentCanvas.this);
						uploaddb.open();
						if (flag)
							uploaddb.addTaskByID("flightinfo", flightid, 1, 0, edittext_title.getText().toString(),"");
						uploaddb.close();
						
						//close itself
						FlightContentCanvas.this.finish();
					}
				}
				
			});
		}else{//add flight information
			//watch for when click the add button
			button_ok.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!isNull()){//all te edittexts are not null
						long id = flightdb.addFlightByTripID(tripid, edittext_title.getText().toString(), edittext_airline_name.getText().toString(), edittext_departure_city.getText().toString(),
								edittext_final_destination.getText().toString(), (Long)button_departure_date.getTag(), (Long)button_return_date.getTag(), spinner_privacy.getSelectedItemPosition(), spinner_cabintype.getSelectedItemPosition());
						if(id>0){//add information successfully
							//add a task in uploadtask database for the uploadservice
							UploadDbAdapter uploaddb = new UploadDbAdapter(FlightContentCanvas.this);
							uploaddb.open();
							uploaddb.addTaskByID("flightinfo", id, 0, 0, edittext_title.getText().toString(),"");
							uploaddb.close();
							
							Toast.makeText(FlightContentCanvas.this, R.string.FlightContentCanvas_Toast_Add_FlightInfo_Suc, Toast.LENGTH_SHORT).show();
							//close itself
							FlightContentCanvas.this.finish();
						}else{
							Toast.makeText(FlightContentCanvas.this, R.string.FlightContentCanvas_Toast_Add_FlightInfo_Fal, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			});
		}
	}
	
	//compare the GUI components with the stored flight information
	private boolean isHaveChange(){
		if(!edittext_title.getText().toString().equals(cursor.getString(cursor.getColumnIndex("title")))){
			return true;
		}else if(!edittext_airline_name.getText().toString().equals(cursor.getString(cursor.getColumnIndex("airlinename")))){
			return true;
		}else if(!edittext_departure_city.getText().toString().equals(cursor.getString(cursor.getColumnIndex("departure")))){
			return true;
		}else if(!edittext_final_destination.getText().toString().equals(cursor.getString(cursor.getColumnIndex("finaldestination")))){
			return true;
		}else if(!button_departure_date.getText().toString().equals(new SimpleDateFormat(FlightContentCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(cursor.getLong(cursor.getColumnIndex("departuredate")))))){
			return true;
		}else if(!button_return_date.getText().toString().equals(new SimpleDateFormat(FlightContentCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(cursor.getLong(cursor.getColumnIndex("returndate")))))){
			return true;
		}else if(spinner_privacy.getSelectedItemPosition()!=cursor.getInt(cursor.getColumnIndex("privacy"))){
			return true;
		}else if(spinner_cabintype.getSelectedItemPosition()!=cursor.getInt(cursor.getColumnIndex("cabintype"))){
			return true;
		}
		return false;
	}
	
	//check whether every edittext is null or not
	private boolean isNull(){
		if(edittext_title.getText()==null||edittext_title.getText().toString().equals("")){
			Toast.makeText(FlightContentCanvas.this, R.string.Global_Toast_title_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}else if(edittext_airline_name.getText()==null||edittext_airline_name.getText().toString().equals("")){
			Toast.makeText(FlightContentCanvas.this, R.string.Global_Toast_AirLineName_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}else if(edittext_departure_city.getText()==null||edittext_departure_city.getText().toString().equals("")){
			Toast.makeText(FlightContentCanvas.this, R.string.Global_Toast_DepartureCity_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}else if(edittext_final_destination.getText()==null||edittext_final_destination.getText().toString().equals("")){
			Toast.makeText(FlightContentCanvas.this, R.string.Global_Toast_FinalCity_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}else if(button_departure_date.getText()==null||button_departure_date.getText().toString().equals("")){
			Toast.makeText(FlightContentCanvas.this, R.string.Global_Toast_DepartureDate_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}else if(button_return_date.getText()==null||button_return_date.getText().toString().equals("")){
			Toast.makeText(FlightContentCanvas.this, R.string.Global_Toast_ReturnDate_CanNotBeNull, Toast.LENGTH_SHORT).show();
		}else{
			return false;
		}
		return true;
	}
}
