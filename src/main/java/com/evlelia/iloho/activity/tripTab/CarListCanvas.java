/*
 * Lists the cars of one trip, most recently modified first, and opens CarContentCanvas to view,
 * edit or add a car. onCreate reads the trip's row id from the Data.KEY_LOCAL_ROW_ID extra, opens
 * the car database and binds a cursor over that trip's rows to MyAdapter, which maps each list
 * position straight to a cursor position. Item clicks and the context menu read that shared cursor
 * at a position, so the context menu requeries first and the list relies on onResume's requery to
 * see changes made elsewhere. Deleting also queues a "carinfo" upload task, while removing only
 * deletes the local row.
 */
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.CarDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CarListCanvas extends ListActivity implements AbsListView.OnScrollListener{
	private static final String TAG="CarListCanvas";
	
	private CarDbAdapter cardb;
	private MyAdapter adapter;
	private Cursor mCursor;
	
	private long tripid=0;
	
	private Button button_addCar;
	private GlobalReceiver gr=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_list_main);
		
		tripid=this.getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);
		
		cardb=new CarDbAdapter(this);
		cardb.open();
		
		// Rows are filtered by trip id and sorted by modifydate descending.
		mCursor=cardb.queryCar(null, "tripid='"+tripid+"'", null, null, null, "modifydate desc", null);
		startManagingCursor(mCursor);
		
		adapter=new MyAdapter(this,mCursor);
		this.setListAdapter(adapter);
		
		// The empty view shows when the adapter's count, which is the cursor's row count, is 0.
		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().setOnScrollListener(this);
		getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// Recolours each visible row, with an orange title and highlighted date for the
			// selected one and normal colours for the rest. arg2 is an adapter position while i
			// indexes visible children. With first visible position 5, child i=2 is position 7 and
			// is highlighted when arg2 is 7.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// only the visible rows exist as child views
				for(int i=0;i<arg0.getChildCount();i++){
					TextView item_title=(TextView)arg0.getChildAt(i).findViewById(R.id.car_list_item_title);
					TextView item_date=(TextView)arg0.getChildAt(i).findViewById(R.id.car_list_item_date);
					if(arg2==arg0.getFirstVisiblePosition()+i){
						item_title.setTextColor(getResources().getColor(R.drawable.orange));
						item_date.setTextColor(getResources().getColor(R.drawable.gray_date_on));
					}
					else{
						item_title.setTextColor(getResources().getColor(R.drawable.dark));
						item_date.setTextColor(getResources().getColor(R.drawable.gray_date_un));
					}
				}
				
			}

			// Only titles are reset to black here; date colours keep whatever they last had.
			public void onNothingSelected(AdapterView<?> arg0) {
				for(int i=0;i<arg0.getChildCount();i++){
					TextView item_title=(TextView)arg0.getChildAt(i).findViewById(R.id.car_list_item_title);
					item_title.setTextColor(Color.BLACK);
				}
			}
		});
		
		// A long press on a row opens the menu inflated in onCreateContextMenu.
		registerForContextMenu(this.getListView());
		
		button_addCar=(Button)this.findViewById(R.id.CarListCanvas_Button_AddCar);
		// This button and the Add menu item start the add screen with the same extras: the add
		// type and this trip id.
		button_addCar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putInt("type", CarContentCanvas.TYPE_ADD_CAR);
				bundle.putLong("tripid", tripid);
				startActivity(new Intent(CarListCanvas.this,CarContentCanvas.class).putExtras(bundle));
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		cardb.close();
	}
	
	protected void onResume() {
		super.onResume();
		
		// Requerying on return makes cars added, edited or deleted in CarContentCanvas appear,
		// then the list is told to redraw.
		if(mCursor!=null){
			mCursor.requery();
		}
		
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
		// Registered on every resume and unregistered in onPause, matching the pairing used in
		// CarContentCanvas.
		IntentFilter mFilter=new IntentFilter(GlobalReceiver.B_TAG);
		gr=new GlobalReceiver();
		registerReceiver(gr, mFilter);
	}
	
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(gr);
	}
	
	/**
	 * The id parameter is only the position (see getItemId), so the real row _id is read from the
	 * cursor at that position and passed as "_id" in show mode.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mCursor.moveToPosition(position);
		
		Bundle bundle=new Bundle();
		bundle.putInt("type", CarContentCanvas.TYPE_SHOW_CONTENT);
		bundle.putLong("_id", mCursor.getLong(mCursor.getColumnIndex("_id")));
		startActivity(new Intent(this,CarContentCanvas.class).putExtras(bundle));
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.car_list_context_menu, menu);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes the cursor directly because MyAdapter maps positions one to one.
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()){
		case R.id.CarListCanvas_ContextMenu_Delete:
			// Requery first so the position points at current data, then read id, sid and title
			// before the row is deleted, since they cannot be read afterwards.
			mCursor.requery();
			mCursor.moveToPosition(info.position);
			
			long delete_id=mCursor.getLong(mCursor.getColumnIndex("_id"));
			long delete_sid=mCursor.getLong(mCursor.getColumnIndex("sid"));
			String delete_title=mCursor.getString(mCursor.getColumnIndex("title"));
			cardb.deleteCarByRowID(delete_id);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			
			UploadDbAdapter uploaddb=new UploadDbAdapter(CarListCanvas.this);
			uploaddb.open();
			// The delete task carries the server id and title read before the row was removed.
			uploaddb.addTaskByID("carinfo", delete_id, 3, delete_sid, delete_title, "");
			uploaddb.close();
			
			return true;
		// Same local delete as above, but no upload task is queued, so only the local row is
		// removed.
		case R.id.CarListCanvas_ContextMenu_Remove:
			mCursor.requery();
			mCursor.moveToPosition(info.position);
			long remove_id=mCursor.getLong(mCursor.getColumnIndex("_id"));
			long remove_sid=mCursor.getLong(mCursor.getColumnIndex("sid"));
			cardb.deleteCarByRowID(remove_id);
			//RELOAD DB
			mCursor.requery();
			adapter.notifyDataSetChanged();
		
			return true;
		default:return false;
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.car_list_menu, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.CarListCanvas_Menu_Add:
			Bundle bundle=new Bundle();
			bundle.putInt("type", CarContentCanvas.TYPE_ADD_CAR);
			bundle.putLong("tripid", tripid);
			startActivity(new Intent(this,CarContentCanvas.class).putExtras(bundle));
			return true;
		default:return false;
		}
	}
	
	
	/**
	 * Wraps the cursor the activity requeries, so its count follows each requery; items and ids
	 * are just positions.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context context;
		private Cursor mCursor;
		private ViewHolder holder=new ViewHolder();
		
		public MyAdapter(Context context, Cursor mCursor){
			this.context=context;
			this.mCursor=mCursor;
			mInflater=LayoutInflater.from(context);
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

		/**
		 * Moves the cursor to the position and inflates a fresh row on each call, ignoring
		 * convertView, then sets the title, the formatted modifydate and a status icon that
		 * Tools.getStatusIconId picks from isupload.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			mCursor.moveToPosition(position);
			
			convertView=mInflater.inflate(R.layout.car_list_item, null);
			holder.itemTitle=(TextView)convertView.findViewById(R.id.car_list_item_title);
			holder.itemTitle.setText(mCursor.getString(mCursor.getColumnIndex("title")));
			holder.itemDate=(TextView)convertView.findViewById(R.id.car_list_item_date);
			// The pattern is the DateStyle entry at index Data.DATE_SYTLE, and modifydate is read
			// as a long that Date treats as milliseconds since the epoch.
			holder.itemDate.setText(new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor.getLong(mCursor.getColumnIndex("modifydate")))));
			holder.itemImage_status=(ImageView)convertView.findViewById(R.id.Car_list_item_status);
			holder.itemImage_status.setImageResource(Tools.getStatusIconId(mCursor.getInt(mCursor.getColumnIndex("isupload"))));
			convertView.setTag(holder);
			return convertView;
		}
	}
	
	static class ViewHolder{
		TextView itemTitle;
		TextView itemDate;
		TextView itemContent;
		ImageView itemImage;
		Button itemButton;
		ImageView itemImage_status;
	}

	/**
	 * OnScrollListener requires both scroll callbacks, and both are empty here.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
