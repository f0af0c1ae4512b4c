/*
 * Shows, edits or creates one blog entry, depending on the "type" extra: 0 loads a blog row by
 * "_id" into editable fields, and any other value starts an empty form for the activity given by
 * "_id". onCreate must pick the layout before findView, loadData and action run, because the two
 * layouts are expected to share the view ids those steps look up. On OK, the local blog table is
 * written through BlogDbAdapter, then, once stored, an upload task is queued through UploadDbAdapter
 * (0 for add, 1 for update). The activity then closes. While it is in front, a GlobalReceiver listens for
 * "ILOHO_ASK_ISUPLOAD".
 */
package com.evlelia.iloho.activity.activityTab;

import android.app.Activity;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.database.BlogDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

/**
 * Holds the blog database handle and cursor from onCreate until onDestroy closes the handle.
 */
public class BlogContentCanvas extends Activity {
	public static final int TYPE_SHOW_CONTENT = 0;
	public static final int TYPE_ADD_BLOG = 1;
	
	/**
	 * Mode read from the intent: TYPE_SHOW_CONTENT shows an existing blog and any other value adds a new one.
	 */
	private int type = TYPE_SHOW_CONTENT;
	/**
	 * Stays -1 in show mode and is only read when adding.
	 */
	private long activityid = -1;
	private long blogid = 0;
	private BlogDbAdapter blogdb;
	private Cursor mCursor;
	private GlobalReceiver gr = null;
	
	private EditText edittext_title;
	private EditText edittext_content;
	private Spinner spinner_privacy;
	private Button button_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read before setContentView so the mode decides which layout is inflated.
		type = getIntent().getExtras().getInt("type");
		if(type == TYPE_SHOW_CONTENT)
			setContentView(R.layout.blog_content);
		else
			setContentView(R.layout.add_blog);
		//get db
		blogdb = new BlogDbAdapter(this);
		blogdb.open();
		
		findView();
		loadData();
		action();		
	}
	/** receive broadcast
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new receiver is made and registered on each resume and unregistered in onPause, so
		// registrations stay paired.
		IntentFilter mFilter=new IntentFilter(GlobalReceiver.B_TAG);
		gr=new GlobalReceiver();
		registerReceiver(gr, mFilter);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(gr);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		blogdb.close();
	}
	private void findView()
	{
		edittext_title = (EditText)findViewById(R.id.BlogContentCanvas_EditText_Title);
		edittext_content = (EditText)findViewById(R.id.BlogContentCanvas_EditText_Content);
		spinner_privacy = (Spinner)findViewById(R.id.BlogContentCanvas_Spinner_Privacy);
		button_ok = (Button)findViewById(R.id.BlogContentCanvas_Button_OK);
	}
	/** load data
	 * a blog:contain id, title,content and privacy
	 */
	private void loadData()
	{
		if(type==TYPE_SHOW_CONTENT)
		{
			// The id is a blog row id in this mode, while in add mode the same extra names the
			// parent activity.
			blogid = this.getIntent().getExtras().getLong("_id");
			mCursor = blogdb.queryBlog(null, "_id='"+blogid+"'", null, null, null, null, null);
			// The activity manages the cursor, so the click handler can requery it later.
			startManagingCursor(mCursor);
			
			if(mCursor != null && mCursor.getCount() != 0)
			{
				mCursor.moveToFirst();
				edittext_title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
				edittext_content.setText(mCursor.getString(mCursor.getColumnIndex("content")));
				// The stored privacy value is used directly as a spinner position, so it must stay
				// within the spinner's entries.
				spinner_privacy.setSelection(mCursor.getInt(mCursor.getColumnIndex("privacy")));
				button_ok.setText(R.string.Global_Text_Update);
			}
			else
			{
				// When no row matches the id, a toast is shown and the screen closes instead of
				// showing empty fields.
				Toast.makeText(this, R.string.Global_Erro_CanNotFindCursor, Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
		else
		{
			//get activity id , add in
			activityid = this.getIntent().getExtras().getLong("_id");
			button_ok.setText(R.string.Global_Text_Submit);
		}
	}
	/**click listener
	 * 
	 */
	private void action()
	{
		if(type==TYPE_SHOW_CONTENT)
		{
			button_ok.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The cursor is requeried and rewound so that isHaveChange compares against
					// the row as it is stored now.
					mCursor.requery();
					mCursor.moveToFirst();
					if(isNull()) return;
					
					// When nothing differs, no write or upload task happens and the screen stays
					// open.
					if(isHaveChange())
					{
						boolean b = blogdb.updateBlogByRowID(blogid, edittext_title.getText().toString(), edittext_content.getText().toString(), spinner_privacy.getSelectedItemPosition());
						if(b)
							Toast.makeText(BlogContentCanvas.this, R.string.BlogContentCanvas_Update_Suc, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(BlogContentCanvas.this, R.string.BlogContentCanvas_Update_Fal, Toast.LENGTH_SHORT).show();
						//add task to db (1: update)
						UploadDbAdapter uploaddb = new UploadDbAdapter(BlogContentCanvas.this);
						// Only a stored update is queued for upload.
						uploaddb.open();
						if (b)
							uploaddb.addTaskByID("bloginfo", 
									blogid, 
									1, 
									0L, 
									edittext_title.getText().toString(),
									edittext_content.getText().toString());
						uploaddb.close();
						finish();
					}
				}
				
			});
		}
		else
		{
			button_ok.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(isNull()) return;
					// Only a positive row id counts as success, and that new id is the one queued
					// for upload.
					long id = blogdb.addBlogByActivityID(activityid, edittext_title.getText().toString(), edittext_content.getText().toString(), spinner_privacy.getSelectedItemPosition());
					if(id>0)
					{
						//add task to db (0: add)
						UploadDbAdapter uploaddb = new UploadDbAdapter(BlogContentCanvas.this);
						uploaddb.open();
						uploaddb.addTaskByID("bloginfo", 
								id,
								0, 
								0L, 
								edittext_title.getText().toString(),
								edittext_content.getText().toString());
						uploaddb.close();
						
						Toast.makeText(BlogContentCanvas.this, R.string.BlogContentCanvas_Add_Suc, Toast.LENGTH_SHORT).show();
						finish();
					}
					else
						Toast.makeText(BlogContentCanvas.this, R.string.BlogContentCanvas_Add_Fal, Toast.LENGTH_SHORT).show();
				}
				
			});
		}
	}
	/** is null?
	 * 
	 * @return true,if any is null;otherwise,false
	 */
	private boolean isNull()
	{
		// The title is checked before the content, so only one toast appears even when both fields
		// are blank.
		if(this.edittext_title.getText()==null||this.edittext_title.getText().toString().equals(""))
		{
			Toast.makeText(BlogContentCanvas.this, R.string.Global_Toast_title_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}
		else if(this.edittext_content.getText()==null||this.edittext_content.getText().toString().equals(""))
		{
			Toast.makeText(BlogContentCanvas.this, R.string.Global_Toast_Content_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	/** if dialog's data have any change?
	 * 
	 * @return if has,true;otherwise,false
	 */
	private boolean isHaveChange()
	{
		// Any one difference in title, content or privacy position counts as a change.
		if(!edittext_title.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("title"))))	
			return true;
		else if(!edittext_content.getText().toString().equals(mCursor.getString(mCursor.getColumnIndex("content")))) 
			return true;
		else if(spinner_privacy.getSelectedItemPosition()!=mCursor.getInt(mCursor.getColumnIndex("privacy"))) 
			return true;
		else return false;
	}
}
