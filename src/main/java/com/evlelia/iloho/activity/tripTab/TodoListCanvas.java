package com.evlelia.iloho.activity.tripTab;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.TodoDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

public class TodoListCanvas extends ListActivity {
	
	//debug
	private static final String TAG="TodoListCanvas";
	
	//db
	private TodoDbAdapter tododb;
	
	//paramt
	private long tripid=0;
	
	//Cursor
	private Cursor mCursor;
	
	//view
	private Button button_addTodo;
	private MyAdapter adapter;
	
	//receiver
	private GlobalReceiver gr=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.todo_list_main);
		
		// getExtras() must not be null here; a missing key leaves tripid at 0.
		tripid=this.getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);
		
		tododb=new TodoDbAdapter(this);
		tododb.open();
		
		// The filter is text built from the id, so trip 3 becomes tripid='3'. The modifydate desc
		// order puts the latest change at the top.
		mCursor=tododb.queryTodo(null, "tripid='"+tripid+"'", null, null, null, "modifydate desc", null);
		startManagingCursor(mCursor);
		
		adapter=new MyAdapter(this, mCursor);
		this.setListAdapter(adapter);
		this.getListView().setEmptyView(findViewById(R.id.empty));
		// Each visible child is matched to the selection by adding the first visible position to
		// its child index. Example: first visible 10 and position 11 selected makes child 1
		// orange.
		this.getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				for(int i=0;i<parent.getChildCount();i++){
					TextView itemTitle=(TextView)parent.getChildAt(i).findViewById(R.id.todo_list_item_title);
					if(position==parent.getFirstVisiblePosition()+i){
						itemTitle.setTextColor(getResources().getColor(R.drawable.orange));
					}else{
						itemTitle.setTextColor(getResources().getColor(R.drawable.dark));
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Losing the selection resets every visible title to black.
				for(int i=0;i<parent.getChildCount();i++){
					TextView itemTitle=(TextView)parent.getChildAt(i).findViewById(R.id.todo_list_item_title);
					itemTitle.setTextColor(Color.BLACK);
				}
			}
		});
		
		this.registerForContextMenu(this.getListView());
		
		button_addTodo=(Button)this.findViewById(R.id.TodoListCanvas_Button_AddTodo);
		button_addTodo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putInt("type", TodoContentCanvas.TYPE_ADD_TODO);
				// The trip id goes along under "tripid" so the add screen can attach the new item
				// to this trip.
				bundle.putLong("tripid", tripid);
				startActivity(new Intent(TodoListCanvas.this,TodoContentCanvas.class).putExtras(bundle));
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the open() in onCreate; the cursor is managed until destruction.
		tododb.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mCursor!=null)
			mCursor.requery();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		IntentFilter mFilter=new IntentFilter(GlobalReceiver.B_TAG);
		gr=new GlobalReceiver();
		// Registered anew each resume; onPause must unregister it or the next resume registers a
		// second one.
		this.registerReceiver(gr, mFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(gr);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row positions line up with cursor positions, and the item's _id column is what
		// identifies it to the detail screen.
		mCursor.moveToPosition(position);
    	Bundle bundle=new Bundle();
    	bundle.putInt("type", TodoContentCanvas.TYPE_SHOW_CONTENT);
    	bundle.putLong("_id", mCursor.getLong(mCursor.getColumnIndex("_id")));	
    	startActivity(new Intent(this,TodoContentCanvas.class).putExtras(bundle));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		this.getMenuInflater().inflate(R.menu.todo_list_context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isSelected=false;
		AdapterView.AdapterContextMenuInfo menuinfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()){
		case R.id.TodoListCanvas_ContextMenu_Delete:
			// The cursor is requeried before the move so the menu position matches current rows.
			// The _id, sid and title are captured while the row still exists.
			mCursor.requery();
			mCursor.moveToPosition(menuinfo.position);
			long id_d=mCursor.getLong(mCursor.getColumnIndex("_id"));
			long sid_d=mCursor.getLong(mCursor.getColumnIndex("sid"));
			String title=mCursor.getString(mCursor.getColumnIndex("title"));
			tododb.deleteTodoByRowID(id_d);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			
			UploadDbAdapter uploaddb=new UploadDbAdapter(TodoListCanvas.this);
			uploaddb.open();
			// The upload task carries the captured local id, sid and title.
			uploaddb.addTaskByID("todoinfo", id_d, 3, sid_d, title, "");
			uploaddb.close();
			
			isSelected= true;
			break;
		case R.id.TodoListCanvas_ContextMenu_Remove:
			// This path deletes locally and refreshes but records no upload task.
			mCursor.requery();
			mCursor.moveToPosition(menuinfo.position);
			long id_r=mCursor.getLong(mCursor.getColumnIndex("_id"));
			long sid_r=mCursor.getLong(mCursor.getColumnIndex("sid"));
			tododb.deleteTodoByRowID(id_r);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			isSelected= true;
			break;
		}//end of item switch
		// false is returned for any other item id.
		return isSelected;
	}//end of contextItem Selected
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.todo_list_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected=false;
		switch (item.getItemId()){
		case R.id.TodoListCanvas_Menu_Add:
			Bundle bundle=new Bundle();
			bundle.putInt("type", TodoContentCanvas.TYPE_ADD_TODO);
			bundle.putLong("tripid", tripid);
			startActivity(new Intent(this,TodoContentCanvas.class).putExtras(bundle));
			isSelected = true;
			break;
		}//end of item switch
		return isSelected;
	}//end of optionItem  selected
	
	/**
	 * Holds the activity's cursor, so its count and rows reflect each requery done by the
	 * activity.
	 */
	class MyAdapter extends BaseAdapter{
		
		private Context context;
		private LayoutInflater mInflater;
		private Cursor mCursor;
		private ViewHolder holder=new ViewHolder();
		
		public MyAdapter(Context context, Cursor mCursor) {
			super();
			this.context = context;
			this.mCursor = mCursor;
			mInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// The position serves as both item and id; callers needing the database id read it
			// from the cursor.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mCursor.moveToPosition(position);
			// Every call inflates a new row and does not reuse convertView. All rows share one
			// holder instance as their tag, which ends up pointing at the most recent row's views.
			convertView=mInflater.inflate(R.layout.todo_list_item, null);
			holder.itemTitle=(TextView)convertView.findViewById(R.id.todo_list_item_title);
			holder.itemTitle.setText(mCursor.getString(mCursor.getColumnIndex("title")));
			holder.itemImage_status=(ImageView)convertView.findViewById(R.id.Todo_list_item_status);
			// Tools.getStatusIconId turns the isupload value into the status icon resource.
			int isUpload=mCursor.getInt(mCursor.getColumnIndex("isupload"));
			holder.itemImage_status.setImageResource(Tools.getStatusIconId(isUpload));
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	/**
	 * getView sets only itemTitle and itemImage_status; the other fields stay null.
	 */
	static class ViewHolder{
		TextView itemTitle;
		TextView itemContent;
		TextView itemDate;
		ImageView itemImage;
		ImageView itemImage_status;
		Button itemButton;
	}
}
