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
import com.evlelia.iloho.database.TodoDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

public class TodoContentCanvas extends Activity {
	
	private static final String TAG="TodoContentCanvas";
	
	//db
	private TodoDbAdapter tododb;
	
	//param
	private int type=TYPE_SHOW_CONTENT;
	private long tripid=0;
	private long todoid=0;
	/**
	 * These are the values of the "type" extra; any value other than TYPE_SHOW_CONTENT takes the
	 * add path in onCreate, loadData and action.
	 */
	public static final int TYPE_SHOW_CONTENT=0;
	public static final int TYPE_ADD_TODO=1;
	
	//Cursor 
	private Cursor mCursor;
	
	//view
	private EditText edittext_title;
	private Button button_ok;
	private Spinner spinner_privacy;
	
	//receiver
	private GlobalReceiver gr=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A missing "type" key gives 0, which is TYPE_SHOW_CONTENT.
		type=this.getIntent().getExtras().getInt("type");
		
		// Both layouts must define the three view ids findView looks up, since the later steps use
		// them unchecked.
		if(type==TYPE_SHOW_CONTENT)
			setContentView(R.layout.todo_content);
		else
			setContentView(R.layout.add_todo);
		
		tododb=new TodoDbAdapter(this);
		tododb.open();
		
		findView();
		loadData();
		action();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tododb.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter=new IntentFilter(GlobalReceiver.B_TAG);
		gr=new GlobalReceiver();
		this.registerReceiver(gr, mFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(gr);
	}
	
	private void findView(){
		edittext_title=(EditText)this.findViewById(R.id.TodoContentCanvas_EditText_Title);
		button_ok=(Button)this.findViewById(R.id.TodoContentCanvas_Button_Ok);
		spinner_privacy=(Spinner)this.findViewById(R.id.TodoContentCanvas_Spinner_Privacy);
	}
	
	private void loadData(){
		if(type==TYPE_SHOW_CONTENT){
			todoid=this.getIntent().getExtras().getLong("_id");
			// The row is selected by its _id, so id 12 gives _id='12'.
			mCursor=tododb.queryTodo(null, "_id='"+todoid+"'", null, null, null, null, null);
			startManagingCursor(mCursor);
			// finish() does not end onCreate, so action() still runs and attaches its listener
			// after this branch.
			if(mCursor==null||mCursor.getCount()==0){
				Toast.makeText(this, R.string.Global_Erro_CanNotFindCursor, Toast.LENGTH_SHORT).show();
				finish();
			}else{
				mCursor.moveToFirst();
				edittext_title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
				button_ok.setText(R.string.Global_Text_Update);
				// privacy is stored as the spinner's item position, so the stored number selects
				// the entry directly.
				spinner_privacy.setSelection(mCursor.getInt(mCursor.getColumnIndex("privacy")));
			}
		}else{
			tripid=this.getIntent().getExtras().getLong("tripid");
			button_ok.setText(R.string.Global_Text_Submit);
		}
	}
	
	private void action(){
		if(type==TYPE_SHOW_CONTENT){
			button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requery and moveToFirst so isHaveChange compares against the row as it is
					// stored now.
					mCursor.requery();
					mCursor.moveToFirst();
					// An empty title shows a toast; unchanged data does nothing and the screen
					// stays open.
					if(!isNull()&&isHaveChange()){
						boolean isUpdata=tododb.updateTodoByRowID(todoid, edittext_title.getText().toString(), spinner_privacy.getSelectedItemPosition());
						if(isUpdata)
							Toast.makeText(TodoContentCanvas.this, R.string.TodoContentCanvas_Toast_Updata_Suc, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(TodoContentCanvas.this, R.string.TodoContentCanvas_Toast_Update_Fal, Toast.LENGTH_SHORT).show();
						
						UploadDbAdapter uploaddb=new UploadDbAdapter(TodoContentCanvas.this);
						uploaddb.open();
						// The upload task is queued only when the update reported success, with
						// sid passed as 0L.
						if (isUpdata)
							uploaddb.addTaskByID("todoinfo", todoid, 1, 0L, 
									edittext_title.getText().toString(),"");
						uploaddb.close();
						
						// Once a change was tried, the screen closes whether or not the update
						// succeeded.
						finish();
					}
				}
			});
		}else{
			button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isNull()){
						// The add call returns the new row id; only a positive id counts as
						// success and is queued for upload.
						long id=tododb.addTodoByTripID(tripid, edittext_title.getText().toString(), spinner_privacy.getSelectedItemPosition());
						if(id>0){
							
							UploadDbAdapter uploaddb=new UploadDbAdapter(TodoContentCanvas.this);
							uploaddb.open();
							uploaddb.addTaskByID("todoinfo", id, 0, 0L, 
									edittext_title.getText().toString(),"");
							uploaddb.close();
							
							Toast.makeText(TodoContentCanvas.this, R.string.TodoContentCanvas_Toast_Add_Suc, Toast.LENGTH_SHORT).show();
							finish();
						}else
							Toast.makeText(TodoContentCanvas.this, R.string.TodoContentCanvas_Toast_Add_Fal, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	//if data have change
	private boolean isHaveChange(){
		// Compares the title text and spinner position with the cursor's current row; the cursor
		// must already be on that row.
		if(!edittext_title.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("title"))))
			return true;
		else if(spinner_privacy.getSelectedItemPosition()!=mCursor.getInt(mCursor.getColumnIndex("privacy")))
			return true;
		return false;
	}
	
	private boolean isNull(){
		// Only an exactly empty title is refused; a title of " " passes.
		if(edittext_title.getText()==null||edittext_title.getText().toString().equals("")){
			Toast.makeText(this, R.string.Global_Toast_title_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
}
