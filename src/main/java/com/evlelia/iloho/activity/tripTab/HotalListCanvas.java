/*
 * Lists the hotels of one trip, newest modified first, from a cursor over the hotel table filtered
 * by the trip row id passed in the launch extras. The adapter reads each row straight from that
 * cursor, so list position and cursor position stay the same everywhere they are used. Tapping a
 * row opens HotalContentCanvas in show mode, while the add button and the options menu open it in
 * add mode for this trip. The context menu deletes a hotel locally, and its Delete entry also
 * queues an upload task. The cursor is requeried on every resume, so edits made in the content
 * screen appear on return.
 */
package com.evlelia.iloho.activity.tripTab;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.HotalDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HotalListCanvas extends ListActivity implements OnScrollListener {
	private static final String TAG = "HotalListCanvas";

	private Button button_addHotal;
	
	private HotalDbAdapter hotaldb;
	private MyAdapter adapter;
	private Cursor mCursor;
	private long tripid = 0;
	private GlobalReceiver gr=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotal_list_main);
		
		Bundle bundle = this.getIntent().getExtras();
		// The trip row id scopes both the hotel query below and every add-hotel request sent from
		// this screen.
		tripid = bundle.getLong(Data.KEY_LOCAL_ROW_ID);
		
		hotaldb = new HotalDbAdapter(this);
		hotaldb.open();

		// Filtering by trip and sorting by modifydate descending fixes the row order that getView,
		// onListItemClick and the context menu all index by position.
		mCursor = hotaldb.queryHotal(null, "tripid='" + tripid + "'", null, null, null, "modifydate desc", null);
		// Hands the cursor's deactivate and requery lifecycle to the activity.
		startManagingCursor(mCursor);

		adapter = new MyAdapter(this, mCursor);
		setListAdapter(adapter);

		// The empty view is shown whenever the adapter reports zero rows.
		getListView().setEmptyView(findViewById(R.id.empty));

		getListView().setOnScrollListener(this);
		// Selection (for example by d-pad) recolours only the on-screen rows: child i sits at
		// adapter position getFirstVisiblePosition() + i, so with first visible 5 and selected 7,
		// child 2 gets the highlight colours and every other child reverts.
		getListView().setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < parent.getChildCount(); i++) {
					TextView title = (TextView) parent.getChildAt(i).findViewById(R.id.Hotal_list_item_title);
					TextView content = (TextView) parent.getChildAt(i).findViewById(R.id.Hotal_list_item_content);
					TextView date = (TextView) parent.getChildAt(i).findViewById(R.id.Hotal_list_item_date);
					if (position == parent.getFirstVisiblePosition() + i) {
						title.setTextColor(getResources().getColor(R.drawable.orange));
						content.setTextColor(getResources().getColor(R.drawable.white));
						date.setTextColor(getResources().getColor(R.drawable.gray_date_on));
					} else {
						title.setTextColor(getResources().getColor(R.drawable.dark));
						content.setTextColor(getResources().getColor(R.drawable.gray_click));
						date.setTextColor(getResources().getColor(R.drawable.gray_date_un));
					}
				}
			}

			// Only the title colour is reset here; content and date keep their last colours.
			public void onNothingSelected(AdapterView<?> parent) {
				for (int i = 0; i < parent.getChildCount(); i++) {
					TextView title = (TextView) parent.getChildAt(i).findViewById(R.id.Hotal_list_item_title);
					title.setTextColor(Color.BLACK);
				}
			}
		});
		
		registerForContextMenu(getListView());// 注册上下文菜单
		
		button_addHotal = (Button) findViewById(R.id.HotalListCanvas_Button_AddHotal);
		// Passing tripid in add mode attaches the new hotel to this trip.
		button_addHotal.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Bundle bundle=new Bundle(); 
		        bundle.putInt("type", HotalContentCanvas.TYPE_ADD_HOTAL); 
		        bundle.putLong("tripid", tripid); 
		        startActivity(new Intent(HotalListCanvas.this, HotalContentCanvas.class).putExtras(bundle)); 
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hotaldb.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requery then notify so that hotels added or changed in HotalContentCanvas show up when
		// the user returns.
		if (mCursor != null)  mCursor.requery();
		if (adapter != null)  adapter.notifyDataSetChanged();
		
		//注册广播
		IntentFilter mFilter=new IntentFilter(GlobalReceiver.B_TAG);
		gr=new GlobalReceiver();
		// Registered in onResume and unregistered in onPause, so the receiver only listens while
		// this screen is in the foreground.
		registerReceiver(gr, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		//注销广播
		unregisterReceiver(gr);
	}

	static class ViewHolder {
		TextView itemTitle;
		TextView itemDate;
		TextView itemContent;
		ImageView itemImage;
		ImageView itemImage_status;
		Button itemButton;
	}

	/**
	 * Adapter over the raw cursor: the count is the cursor's row count, and both item and id are
	 * just the position, which is why the click handlers read _id from the cursor rather than
	 * using the id argument.
	 */
	class MyAdapter extends BaseAdapter {
		private ViewHolder holder = new ViewHolder();
		private Context context;
		private LayoutInflater mInflater;
		private Cursor mCursor;

		public MyAdapter(Context context, Cursor mCursor) {
			this.context = context;
			this.mCursor = mCursor;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mCursor.getCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) { 
			// The cursor must be moved to the row before any column is read for this position.
			mCursor.moveToPosition(position);
			
			convertView = mInflater.inflate(R.layout.hotal_list_item, null);
			
			holder.itemTitle = (TextView) convertView.findViewById(R.id.Hotal_list_item_title);
			holder.itemTitle.setText(mCursor.getString(mCursor.getColumnIndex("name")));
			
			holder.itemDate = (TextView) convertView.findViewById(R.id.Hotal_list_item_date);
			// The pattern is picked from the DateStyle string array at index Data.DATE_SYTLE, and
			// modifydate is read as milliseconds for java.util.Date.
			holder.itemDate.setText(new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("modifydate")))));
			
			holder.itemImage_status = (ImageView) convertView.findViewById(R.id.Hotal_list_item_status);
			// The isupload column value is mapped to a status icon by Tools.getStatusIconId.
			holder.itemImage_status.setImageResource(Tools.getStatusIconId(mCursor.getInt(mCursor.getColumnIndex("isupload"))));
			
			holder.itemContent = (TextView) convertView.findViewById(R.id.Hotal_list_item_content);
			holder.itemContent.setText(mCursor.getString(mCursor.getColumnIndex("address")));
			
			convertView.setTag(holder);
			return convertView;
		}

	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position maps one-to-one to a cursor row, so the row's _id is passed for
		// HotalContentCanvas to load.
		mCursor.moveToPosition(position);
        Bundle bundle=new Bundle(); 
        bundle.putInt("type", HotalContentCanvas.TYPE_SHOW_CONTENT); 
        bundle.putLong("_id", mCursor.getLong(mCursor.getColumnIndex("_id"))); 
        startActivity(new Intent(HotalListCanvas.this, HotalContentCanvas.class).putExtras(bundle)); 
	}

	//添加上下文菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		this.getMenuInflater().inflate(R.menu.hotal_list_context_menu, menu);//加载XML菜单文件
	}
	
	//上下文菜单动作
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // menuInfo.position is the row that was long-pressed.
	    AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();//这句是得到当前选中的item的信息
	    boolean result=false;
		long rowid=0;
		long sid=0;
		String title=null;
		switch (item.getItemId()) 
		{
		    /*删除酒店*/
			case R.id.HotalListCanvas_ContextMenu_Delete:
			{
				// Requery first so the position refers to the current rows before reading.
				mCursor.requery();
				mCursor.moveToPosition(menuInfo.position);
				// The id, sid and name are read before deletion, because the row is gone
				// afterwards.
				rowid=mCursor.getLong(mCursor.getColumnIndex("_id"));
				sid=mCursor.getLong(mCursor.getColumnIndex("sid"));
				title=mCursor.getString(mCursor.getColumnIndex("name"));
				Log.v(TAG, "delete hotal rowid="+rowid+" position="+menuInfo.position);
				hotaldb.deleteHotalByRowID(rowid);
				// Requery and notify so the deleted row disappears from the list.
				mCursor.requery();
				adapter.notifyDataSetChanged();
				
				//添加删除任务
				UploadDbAdapter uploaddb=new UploadDbAdapter(this);
				uploaddb.open();
				// Queues a "hotalinfo" task with code 3, the local row id, the server-side sid and
				// the hotel name.
				uploaddb.addTaskByID("hotalinfo", rowid, 3, sid, title, "");
				uploaddb.close();
				result=true;
			}
			break;
			/*仅在本地移除酒店*/
			case R.id.HotalListCanvas_ContextMenu_Remove:
			{
				// Same steps as Delete but no upload task is queued, so the removal stays on this
				// device.
				mCursor.requery();
				mCursor.moveToPosition(menuInfo.position);
				rowid=mCursor.getLong(mCursor.getColumnIndex("_id"));
				sid=mCursor.getLong(mCursor.getColumnIndex("sid"));
				Log.v(TAG, "delete hotal rowid="+rowid+" position="+menuInfo.position);
				hotaldb.deleteHotalByRowID(rowid);
				mCursor.requery();
				adapter.notifyDataSetChanged();
				result=true;
			}
			break;
		}
		// Returns false for any menu id not handled above.
		return result;
	}
	
	//添加选项菜单
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.hotal_list_menu, menu);//加载XML menu
        return true;
    }
	
	//选项菜单动作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result=false;
		switch (item.getItemId()) 
		{
		    /*添加酒店*/
			case R.id.HotalListCanvas_Menu_AddHotal:
			{
				Bundle bundle=new Bundle(); 
		        bundle.putInt("type", HotalContentCanvas.TYPE_ADD_HOTAL); 
		        bundle.putLong("tripid", tripid); 
		        startActivity(new Intent(HotalListCanvas.this, HotalContentCanvas.class).putExtras(bundle)); 
				result=true;
			}
			break;
		}
		// Returns false for any menu id other than the add entry.
		return result;
	}

	//下面是接口OnScrollListener的实现
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
