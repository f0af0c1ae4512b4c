/*
 * Settings screen for the logged-in user's date style and auto-upload choice. onCreate finds the
 * two spinners, loads the user's row to preselect them, then attaches listeners. Each selection is
 * written both to Data's static field and through userdb to the user table. userdb stays open
 * until onDestroy because the listeners use it.
 */
package com.evlelia.iloho.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.UserDbAdapter;

public class GlobalSetCanvas extends Activity {
	private Spinner spinner_style;
	private Spinner spinner_isUpload;
	private Cursor mCursor;
	private UserDbAdapter userdb;
	GlobalReceiver gr;
	private static final String TAG="GlobalSetCanvas";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		
		// findView must run first, since loadData sets selections on the spinners it finds.
		findView();
		loadData();
		action();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		userdb.close();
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
		spinner_style=(Spinner)this.findViewById(R.id.SetCanvas_Spinner_DateStyle);
		spinner_isUpload=(Spinner)this.findViewById(R.id.SetCanvas_Spinner_Upload);
	}
	
	private void loadData(){
		userdb=new UserDbAdapter(this);
		userdb.open();
		// quotes in the user name are doubled so they stay inside the SQL literal
		mCursor=userdb.queryUser(null, "username='"+String.valueOf(Data.nowLoginUserName).replace("'", "''")+"'", null, null, null, null,null);
		startManagingCursor(mCursor);
		// Reads the first matching row; the stored integers are used directly as spinner
		// positions, e.g. style 2 selects the third DateStyle entry.
		mCursor.moveToFirst();
		spinner_style.setSelection(mCursor.getInt(mCursor.getColumnIndex("style")));
		spinner_isUpload.setSelection(mCursor.getInt(mCursor.getColumnIndex("isuploadauto")));
	}
	
	private void action(){
		spinner_style.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The chosen position becomes the index ActivityListCanvas uses into the DateStyle
				// array, and it is saved for the user.
				Data.DATE_SYTLE=arg2;
				userdb.updateUserDateSytleSet(Data.DATE_SYTLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinner_isUpload.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Position 1 gives the same value that GlobalReceiver's always-allowed button
				// stores.
				Data.IS_UPLOAD_AUTO=arg2;
				userdb.updateUserIsUploadAuto( Data.IS_UPLOAD_AUTO);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
}
