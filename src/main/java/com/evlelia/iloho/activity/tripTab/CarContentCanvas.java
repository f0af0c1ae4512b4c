/*
 * Shows one car record for editing or collects a new one, depending on the integer "type" extra,
 * and on submit writes through CarDbAdapter and queues a "carinfo" task in UploadDbAdapter.
 * onCreate picks the layout, opens the car database, then runs findView, loadData and action in
 * that order, because loadData fills the views findView looked up and action's listeners read the
 * cursor loadData opened. In show mode the row comes from the "_id" extra, and in add mode the new
 * row is attached to the "tripid" extra. A GlobalReceiver is registered only between onResume and
 * onPause.
 */
package com.evlelia.iloho.activity.tripTab;

import android.app.Activity;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.database.CarDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

public class CarContentCanvas extends Activity{
	private static final String TAG="CarContentCanvas";
	
	public static final int TYPE_SHOW_CONTENT=0;
	public static final int TYPE_ADD_CAR=1;
	/**
	 * Overwritten in onCreate; a Bundle with no "type" key yields 0, which is TYPE_SHOW_CONTENT.
	 */
	private int type=TYPE_SHOW_CONTENT;
	/**
	 * tripid is set only in add mode and carid only in show mode.
	 */
	private long tripid=0;
	private long carid=0;
	private Cursor mCursor;
	
	private CarDbAdapter cardb;	
	
	private EditText edittext_title;
	private Spinner spinner_privacy;
	private Button button_ok;
	
	private GlobalReceiver gr=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// getExtras() must be non-null here; both launch paths in CarListCanvas put a Bundle.
		type=this.getIntent().getExtras().getInt("type");
		if(type==TYPE_SHOW_CONTENT){
			setContentView(R.layout.car_content);
		}else{
			setContentView(R.layout.add_car);
		}
		
		cardb=new CarDbAdapter(this);
		// Opened here and closed in onDestroy, so cardb stays open for every click handler during
		// the activity's life.
		cardb.open();
		
		findView();
		
		loadData();
		
		action();
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		cardb.close();
	}
	
	protected void onResume(){
		super.onResume();
		
		// A new receiver is registered on each resume and that same instance is unregistered in
		// onPause, so the two calls must stay paired.
		IntentFilter mFilter=new IntentFilter(GlobalReceiver.B_TAG);
		gr=new GlobalReceiver();
		registerReceiver(gr, mFilter);
	}
	
	protected void onPause(){
		super.onPause();
		
		unregisterReceiver(gr);
	}
	
	
	private void findView(){
		edittext_title=(EditText)findViewById(R.id.CarContentCanvas_EditText_Title);
		spinner_privacy=(Spinner)findViewById(R.id.CarContentCanvas_Spinner_Privacy);
		button_ok=(Button)findViewById(R.id.CarContentCanvas_Button_Ok);
	}
	
	private void loadData(){
		if(type==TYPE_SHOW_CONTENT){
			carid=this.getIntent().getExtras().getLong("_id");
			// Selects the single row whose _id equals the extra and hands the cursor to the
			// activity to manage.
			mCursor=cardb.queryCar(null, "_id='"+carid+"'", null, null,null, null, null);
			
			startManagingCursor(mCursor);
			
			// A missing or empty result shows a toast and closes the screen.
			if(	mCursor==null || mCursor.getCount()==0){
				Toast.makeText(this, R.string.Global_Erro_CanNotFindCursor, Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				mCursor.moveToFirst();
				edittext_title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
				
				// The stored privacy int is used directly as the spinner index, and both save
				// paths store getSelectedItemPosition, so the two stay on the same scale.
				spinner_privacy.setSelection(mCursor.getInt(mCursor.getColumnIndex("privacy")));
				
				button_ok.setText(R.string.Global_Text_Submit);
			}
		}else{
			tripid=this.getIntent().getExtras().getLong("tripid");
			
			button_ok.setText(R.string.Global_Text_Submit);
		}
	}
	
	private void action(){
		if(type==TYPE_SHOW_CONTENT){
			button_ok.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Requery and move to the first row so isHaveChange compares against the
					// values stored now, not those seen at load.
					mCursor.requery();
					mCursor.moveToFirst();
					if(!isNull()){
						if(isHaveChange()){
							// The row is updated only when title or privacy differs; unchanged
							// input leaves the screen open with no toast.
							boolean flag=cardb.updateCarByRowID(carid, edittext_title.getText().toString(), spinner_privacy.getSelectedItemPosition());
							if(flag){
								Toast.makeText(CarContentCanvas.this, R.string.CarContentCanvas_Toast_Update_Suc, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(CarContentCanvas.this, R.string.CarContentCanvas_Toast_Update_Fal, Toast.LENGTH_SHORT).show();
							}
							
							//加入onServerDB修改任务
							UploadDbAdapter uploaddb=new UploadDbAdapter(CarContentCanvas.this);
							uploaddb.open();
							// The update task is queued only after a successful update, with this
							// row id and the new title.
							if (flag)
								uploaddb.addTaskByID("carinfo", carid, 1, 0, edittext_title.getText().toString(), "");
							uploaddb.close();
							CarContentCanvas.this.finish();
						}
					}
				}
			});
		}else{
			button_ok.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(!isNull()){
						// addCarByTripID returns the new row id; a value above 0 counts as success
						// and is the id queued for upload.
						long id=cardb.addCarByTripID(tripid, edittext_title.getText().toString(), spinner_privacy.getSelectedItemPosition());
						
						if(id>0){
							//加入用户数据修改任务
							UploadDbAdapter uploaddb=new UploadDbAdapter(CarContentCanvas.this);
							uploaddb.open();
							uploaddb.addTaskByID("carinfo", id, 0, 0, edittext_title.getText().toString(), "");
							uploaddb.close();
							Toast.makeText(CarContentCanvas.this, R.string.CarContentCanvas_Toast_Add_Suc, Toast.LENGTH_SHORT).show();
							CarContentCanvas.this.finish();
						}
						else{
							Toast.makeText(CarContentCanvas.this, R.string.CarContentCanvas_Toast_Add_Fal, Toast.LENGTH_SHORT).show();
						}
						
					}
				}
			});
		}
	}
	
	/**
	 * Expects mCursor on the car's row. With "A" stored and "A" typed, but privacy 2 stored and
	 * the spinner at 1, the title check passes and the privacy check returns true.
	 */
	private boolean isHaveChange(){
		if(!edittext_title.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("title")))){
			return true;
		}
		
		if(spinner_privacy.getSelectedItemPosition()!=mCursor.getInt(mCursor.getColumnIndex("privacy"))){
			return true;
		}
		
		return false;
	}
	
	private boolean isNull(){
		// An empty title shows a toast and blocks both the add and the update path.
		if(edittext_title.getText()==null || edittext_title.getText().toString().equals("")){
			Toast.makeText(this, R.string.Global_Toast_title_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}else{
			return false;
		}
	}
}
