/*
 * Shows or creates one insurance record, made of a title and a privacy choice, picking the layout
 * and behaviour from the "type" extra. onCreate opens the database and then runs findView,
 * loadData and action in that order, because each step uses the views or cursor set up by the one
 * before. In show mode the record is loaded by _id, and OK saves it only if the title is non-empty
 * and something changed, then queues an upload task with code 1. In add mode the record is
 * inserted under the given tripid, and a task with code 0 is queued when the insert returns a
 * positive row id.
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
import com.evlelia.iloho.database.InsuranceDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

public class InsuranceContentCanvas extends Activity {
	private static final String TAG="InsuranceContentCanvas";
	
	public static final int TYPE_SHOW_CONTENT = 0;
	public static final int TYPE_ADD_INSURANCE = 1;
	
	/**
	 * This default is overwritten in onCreate by the "type" extra.
	 */
	private int type=TYPE_SHOW_CONTENT;
    
	private EditText edittext_title;
	private Spinner spinner_privacy;
	
	private Button button_ok;
	
	private InsuranceDbAdapter insurancedb;
	private Cursor mCursor;
	private long tripid=0;
	private long insuranceid=0;
	private GlobalReceiver gr=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = this.getIntent().getExtras();
		// A missing "type" key reads as 0, which is TYPE_SHOW_CONTENT.
		type = bundle.getInt("type"); 
        if(type==TYPE_SHOW_CONTENT){
    		// Both layouts must contain the view ids looked up in findView.
    		setContentView(R.layout.insurance_content);
        }else{
        	setContentView(R.layout.add_insurance);
        }
		insurancedb= new InsuranceDbAdapter(this);
		insurancedb.open();
		findView();
		loadData();
		action();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        insurancedb.close();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        //注册广播
		IntentFilter mFilter=new IntentFilter(GlobalReceiver.B_TAG);
		gr=new GlobalReceiver();
		registerReceiver(gr, mFilter);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        //注销广播
		unregisterReceiver(gr);
    }
	
	private void findView(){
		edittext_title=(EditText)findViewById(R.id.InsuranceContentCanvas_EditText_Title);
		spinner_privacy=(Spinner)findViewById(R.id.InsuranceContentCanvas_Spinner_Privacy);
	
		button_ok=(Button)findViewById(R.id.InsuranceContentCanvas_Button_Ok);
	}
	
	private void loadData(){
		if(type==TYPE_SHOW_CONTENT){
			Bundle bundle = this.getIntent().getExtras();
			insuranceid = bundle.getLong("_id");
			// Fetches the single record whose _id was passed in the extras.
			mCursor = insurancedb.queryInsurance(null, "_id='"+insuranceid+"'", null, null, null, null, null);
			startManagingCursor(mCursor);
			// If no row is found, a toast is shown and the screen closes instead of showing empty
			// fields.
			if(mCursor!=null&&mCursor.getCount()!=0){
				mCursor.moveToFirst();
				edittext_title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
				// Privacy is stored as the spinner's item position.
				spinner_privacy.setSelection(mCursor.getInt(mCursor.getColumnIndex("privacy")));
		
				button_ok.setText(R.string.Global_Text_Update);
			}else{
				Toast.makeText(this,R.string.Global_Erro_CanNotFindCursor, Toast.LENGTH_SHORT).show();
				finish();
			}
		}else{
			Bundle bundle = this.getIntent().getExtras();
			tripid = bundle.getLong("tripid");
			button_ok.setText(R.string.Global_Text_Submit);
		}
	}
	
	
	private void action(){
		if(type==TYPE_SHOW_CONTENT){
			button_ok.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					// Requery and move to the first row so isHaveChange compares against the
					// values currently stored.
					mCursor.requery();
	        		mCursor.moveToFirst();
	        		// isNull runs first and shows its own toast; if nothing changed, no update is
	        		// made and the screen stays open.
	        		if(!isNull()&&isHaveChange()){
	        	        boolean result=insurancedb.updateInsuranceByRowID(insuranceid, 
	        	        		edittext_title.getText().toString(),
	        	        		spinner_privacy.getSelectedItemPosition());
	        	        if(result){
	        	        	Toast.makeText(InsuranceContentCanvas.this,R.string.InsuranceContentCanvas_Toast_Update_Suc, Toast.LENGTH_SHORT).show();
	        	        }else{
	        	        	Toast.makeText(InsuranceContentCanvas.this,R.string.InsuranceContentCanvas_Toast_Update_Fal, Toast.LENGTH_SHORT).show();
	        	        }
	        	        
	        	        //添加更新任务
	        	        UploadDbAdapter uploaddb=new UploadDbAdapter(InsuranceContentCanvas.this);
	        	        uploaddb.open();
	        	        // The update task is queued only on success, but the screen closes in
	        	        // either case.
	        	        if (result)
	        	        	uploaddb.addTaskByID("insuranceinfo", insuranceid, 1, 0, edittext_title.getText().toString(), "");
	        	        uploaddb.close();
	        	        
	        	        finish();
	        		}
				}
			});
		}else{
			button_ok.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
	        		if(!isNull()){
	        	        // The return value is the new row id, and anything at or below zero is
	        	        // treated as a failure.
	        	        long result=insurancedb.addInsuranceByTripID(tripid,
	        	        		edittext_title.getText().toString(), 
	        	        		spinner_privacy.getSelectedItemPosition());
	        	        if(result>0){
	        	        	//添加任务
	        	        	UploadDbAdapter uploaddb=new UploadDbAdapter(InsuranceContentCanvas.this);
	        	        	uploaddb.open();
	        	        	// Queues an "insuranceinfo" task with code 0 for the new row id, with
	        	        	// a server id of 0.
	        	        	uploaddb.addTaskByID("insuranceinfo", result, 0, 0, edittext_title.getText().toString(), "");
	        	        	uploaddb.close();
	        	        	
	        	        	Toast.makeText(InsuranceContentCanvas.this,R.string.InsuranceContentCanvas_Toast_Add_Suc, Toast.LENGTH_SHORT).show();
	        	        	finish();
	        	        }else{
	        	        	// On failure the screen stays open so the user can retry.
	        	        	Toast.makeText(InsuranceContentCanvas.this,R.string.InsuranceContentCanvas_Toast_Add_Fal, Toast.LENGTH_SHORT).show();
	        	        }
	        		}
				}
			});
		}
	}
	
	/**
	 * Compares the fields with the cursor's current row, so the cursor must already be positioned
	 * on the record.
	 */
	private boolean isHaveChange(){
		boolean result=false;
		if(!edittext_title.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("title")))) 	result=true; 
		else if(spinner_privacy.getSelectedItemPosition()!=mCursor.getInt(mCursor.getColumnIndex("privacy")))	result=true; 
		
		return result;
	}
	
	private boolean isNull(){
		boolean result=false;
		// Returns true for an empty title and shows a toast as a side effect.
		if(edittext_title.getText()==null||edittext_title.getText().toString().equals("")){Toast.makeText(this, R.string.Global_Toast_title_CanNotBeNull, Toast.LENGTH_SHORT).show(); result = true;}

		return result;
	}
}
