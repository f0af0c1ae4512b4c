/*
 * Lists the current user's blogs, newest modified first, and opens BlogContentCanvas to view or
 * add one. An "_id" extra narrows the list to one activity, and without it activityid stays -1 and
 * every blog of the user is shown. A cursor from BlogDbAdapter feeds MyAdapter, and onResume
 * requeries that cursor so edits made in BlogContentCanvas appear on return. The context menu
 * deletes a blog: one choice also queues a delete upload task (code 3), the other only removes the
 * local row. GlobalReceiver is registered in onResume and unregistered in onPause.
 */
package com.evlelia.iloho.activity.activityTab;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.BlogDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BlogListCanvas extends ListActivity implements OnScrollListener{
	private static final String TAG = "BlogListCanvas";
	
	/**
	 * -1 marks the list of all blogs and is also the value passed as the parent id when adding
	 * from that list.
	 */
	private long activityid=-1;
	private BlogDbAdapter blogdb;
	private Cursor mCursor;
	private MyAdapter adapter;
	private GlobalReceiver gr = null;
	
	private Button button_addBlog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blog_list_main);
		/** get activityid,-1 means main function */
		if(getIntent().getExtras()!=null)		
		activityid = getIntent().getExtras().getLong("_id", -1);
		blogdb = new BlogDbAdapter(this);
		blogdb.open();
		/** username equal Data.nowLoginUserName and activityid equal activityid */
		if(activityid!=-1)
		mCursor = blogdb.queryBlog
						(
							null, 
							"username="+DatabaseUtils.sqlEscapeString(String.valueOf(Data.nowLoginUserName))+" and activityid='"+activityid+"'",
							null,
							null,
							null, 
							"modifydate desc", 
							null
						);
		else
			mCursor = blogdb.queryBlog
			(
				null, 
				"username="+DatabaseUtils.sqlEscapeString(String.valueOf(Data.nowLoginUserName)),
				null,
				null,
				null, 
				"modifydate desc", 
				null
			);
		// The activity manages the cursor while onResume and the menu handlers requery it
		// themselves.
		startManagingCursor(mCursor);
		adapter = new MyAdapter(this,mCursor);
		setListAdapter(adapter);
		
		getListView().setEmptyView(this.findViewById(R.id.empty));
		getListView().setOnScrollListener(this);
		//item onselect chang color
		getListView().setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// only the visible rows exist as child views
				for(int i=0;i<arg0.getChildCount();i++)
				{
					TextView tv_itemTitle = (TextView)arg0.getChildAt(i).findViewById(R.id.Blog_list_item_title);
					TextView tv_itemContent = (TextView)arg0.getChildAt(i).findViewById(R.id.Blog_list_item_content);
					TextView tv_itemDate = (TextView)arg0.getChildAt(i).findViewById(R.id.Blog_List_Item_Date);
					// Child views exist only for visible rows, so child i is list position
					// firstVisiblePosition+i. With first visible 5 and selected 7, child 2 is
					// highlighted and the others get the normal colours.
					if(arg2==arg0.getFirstVisiblePosition()+i)
					{
						tv_itemTitle.setTextColor(getResources().getColor(R.drawable.orange));
						tv_itemContent.setTextColor(getResources().getColor(R.drawable.white));
						tv_itemDate.setTextColor(getResources().getColor(R.drawable.gray_date_on));
					}
					else 
					{
						tv_itemTitle.setTextColor(getResources().getColor(R.drawable.dark));
						tv_itemContent.setTextColor(getResources().getColor(R.drawable.gray_click));
						tv_itemDate.setTextColor(getResources().getColor(R.drawable.gray_date_un));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				for(int i=0;i<arg0.getChildCount();i++)
				{
					TextView tv = (TextView)arg0.getChildAt(i).findViewById(R.id.Blog_list_item_title);
					tv.setTextColor(Color.BLACK);
				}
			}
		});
		
		// Long-pressing a row opens the menu handled by onContextItemSelected.
		registerForContextMenu(getListView());
		
		button_addBlog = (Button)findViewById(R.id.BlogListCanvas_Button_AddBlog);
		button_addBlog.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(); 
				bundle.putInt("type", BlogContentCanvas.TYPE_ADD_BLOG);
				// The current activityid is passed as the new blog's parent, so -1 is passed when
				// the list shows all blogs.
				bundle.putLong("_id", activityid);
				startActivity(new Intent(BlogListCanvas.this, BlogContentCanvas.class).putExtras(bundle));
			}
			
		});
	}
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	blogdb.close();
	}
	/**
	 * 要使本地修改和更新UI是同步的，需要在onResume（适用于从弹出窗口返回）中再加载一下数据库，并且view-notifyDataSetChanged，否则只会配置之后首次更改有效。
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(mCursor!=null)
			mCursor.requery();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the all-blogs list, Back asks before closing, while a list scoped to one activity
		// goes back normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && activityid==-1) {   
			 new AlertDialog.Builder(BlogListCanvas.this)
			   .setMessage(R.string.Global_Alert_ISExit)
			   .setCancelable(true)
			   .setNegativeButton(R.string.Global_Dialog_No,
        		new DialogInterface.OnClickListener(){
        			public void onClick(DialogInterface dialog,int which){
        				dialog.cancel();
        			}
        		})
        		.setPositiveButton(R.string.Global_Dialog_Yes,new DialogInterface.OnClickListener(){
        			public void onClick(DialogInterface dialog,int which){
        				BlogListCanvas.this.finish();
        			}
        		}).show();
			 
			 return true;
		 }
		 else
		 {
			 return super.onKeyDown(keyCode, event);
		 }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		  // Adapter ids are positions, not row ids, so the blog's "_id" is read from the cursor at
		  // that position.
		  mCursor.moveToPosition(position);
		  Bundle bundle = new Bundle();
		  bundle.putInt("type", BlogContentCanvas.TYPE_SHOW_CONTENT);
		  bundle.putLong("_id", mCursor.getLong(mCursor.getColumnIndex("_id")));
		  startActivity(new Intent(this, BlogContentCanvas.class).putExtras(bundle));
	}
	
	/*****************创建右键菜单********************/
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		MenuInflater i = getMenuInflater();  
		i.inflate(R.menu.blog_list_context_menu, menu);  
	}
	/*************选择右键菜单处理事件**************/
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
		boolean done = false;
		long id;
		long sid;
		String title;
		String content;
		switch (item.getItemId()) {
			case R.id.BlogListCanvas_ContextMenu_Delete:
					// The cursor is requeried before moving so info.position matches the rows the
					// list shows now.
					mCursor.requery();
					mCursor.moveToPosition(info.position);
					
					id = mCursor.getLong(mCursor.getColumnIndex("_id"));
					sid = mCursor.getLong(mCursor.getColumnIndex("sid"));
					// Title and content are read before the delete because the upload task below
					// needs them once the row is gone.
					title = mCursor.getString(mCursor.getColumnIndex("title"));
					content = mCursor.getString(mCursor.getColumnIndex("content"));
					
					// The list is refreshed right after the local delete, and the upload task is
					// queued after that.
					blogdb.deleteBlogByRowID(id);
					mCursor.requery();
					adapter.notifyDataSetChanged();
					done = true;
					
					UploadDbAdapter uploaddb = new UploadDbAdapter(this);
					uploaddb.open();
					uploaddb.addTaskByID
					(
							"bloginfo",															// 表名
							id,																	// ID
							3,																	// 操作
							sid,																// sid
							title,
							content
					);
					uploaddb.close();
				break;	
			// Removes the row only locally: no upload task is queued, so the read sid is not used.
			case R.id.BlogListCanvas_ContextMenu_Remove:
					mCursor.requery();
					mCursor.moveToPosition(info.position);
					
					id = mCursor.getLong(mCursor.getColumnIndex("_id"));
					sid = mCursor.getLong(mCursor.getColumnIndex("sid"));
					blogdb.deleteBlogByRowID(id);
					mCursor.requery();
					adapter.notifyDataSetChanged();
					done = true;
					break;										
		}
		return done;
	}

	 
	/*****************创建菜单栏********************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater i = getMenuInflater();  
		i.inflate(R.menu.blog_list_menu, menu); 
		
		return super.onCreateOptionsMenu(menu);
	}
	/*****************选择菜单栏处理事件********************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case R.id.BlogListCanvas_Menu_Add: 
				Bundle bundle = new Bundle(); 
				bundle.putInt("type", BlogContentCanvas.TYPE_ADD_BLOG);
				bundle.putLong("_id", activityid);
				startActivity(new Intent(this, BlogContentCanvas.class).putExtras(bundle));
				break;

		}
		// The base handler still runs after the add case, so this method returns whatever it
		// returns.
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * The scroll callbacks are required by OnScrollListener and do nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/************************Myadapter************************************/
	static class ViewHolder{
		TextView itemTitle;
		TextView itemContent;
		TextView itemDate;
		ImageView itemImage;
		ImageView itemImage_status;
		Button itemButton;
	}
	
	/**
	 * Reads rows straight from the activity's cursor, so a requery followed by
	 * notifyDataSetChanged refreshes the list.
	 */
	class MyAdapter extends BaseAdapter{
    	private Context context;
    	private Cursor mCursor;
    	private ViewHolder holder = new ViewHolder();
    	private LayoutInflater mInflater;
    	public MyAdapter(Context context,Cursor mCursor){
    		this.context=context;
    		this.mCursor=mCursor;
    		mInflater=LayoutInflater.from(context);
    	}
    	
		@Override
		public int getCount() {
			return mCursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Both getItem and getItemId return the position, so callers map positions back to
			// cursor rows themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cursor is moved to the row first, and every field below is read from that row.
			mCursor.moveToPosition(position);
			// A new row view is inflated on every call, and convertView is not reused.
			convertView = mInflater.inflate(R.layout.blog_list_item, null);
			holder.itemTitle = (TextView)convertView.findViewById(R.id.Blog_list_item_title);
			holder.itemTitle.setText(mCursor.getString(mCursor.getColumnIndex("title")));
			holder.itemContent = (TextView)convertView.findViewById(R.id.Blog_list_item_content);
			holder.itemContent.setText(mCursor.getString(mCursor.getColumnIndex("content")));
			holder.itemDate = (TextView)convertView.findViewById(R.id.Blog_List_Item_Date);
			// The date pattern is picked from the DateStyle array by Data.DATE_SYTLE, and
			// modifydate is handed to Date as epoch milliseconds.
			holder.itemDate.setText(new SimpleDateFormat(BlogListCanvas.this.getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("modifydate")))));
			holder.itemImage_status = (ImageView)convertView.findViewById(R.id.Blog_List_Item_Status);
			// Tools.getStatusIconId maps the isupload value to the row's status icon.
			holder.itemImage_status.setImageResource(Tools.getStatusIconId(mCursor.getInt(mCursor.getColumnIndex("isupload"))));
			convertView.setTag(holder);
			return convertView;
		}
    }
}
