/*
 * Lists the logged-in user's trips from the local trip database, most recently modified first,
 * with an add button, an options menu, a delete context menu and an AdMob banner. As in the event
 * list, one cursor shared by the activity and MyAdapter holds the rows. It is requeried on resume
 * and around each delete, so list positions and cursor positions stay equal. Tapping a row opens
 * TripTabMain with the row's _id, title and privacy. The ad callbacks only toggle the banner's
 * visibility, and the scroll callbacks only log.
 */
package com.evlelia.iloho.activity.mainTab;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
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

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.activity.tripTab.AddTripCanvas;
import com.evlelia.iloho.activity.tripTab.TripTabMain;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.TripDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 行程列表页
 */
public class TripListCanvas extends ListActivity implements AbsListView.OnScrollListener,
		AdListener {
	private static final String TAG = "TripListCanvas";

	/** 行程适配类**/
	private MyAdapter adapter;

	/** 数据库游标  */
	private Cursor mCursor = null;

	/** 数据库操作类 **/
	private TripDbAdapter tripdb;

	/** 广播监听类 **/
	private GlobalReceiver gr = null;

	/** 新增按钮  */
	private Button button_addTrip;

	/**
	 * 创建函数
	 * 
	 * @param savedInstanceState
	 *            bundle实例
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.trip_list_main);

		// 创建数据库操作类，并返回游标cursor
		tripdb = new TripDbAdapter(this);
		// Opened before queryTrip and kept open until onDestroy closes it.
		tripdb.open();
		// Binds "username=?" to Data.nowLoginUserName and sorts by modifydate descending, so the
		// list shows only that user's trips, newest change first.
		mCursor = tripdb.queryTrip(null, "username=?",
				new String[] { Data.nowLoginUserName }, null, null,
				"modifydate desc", null);

		// 使游标跟随activity的生命周期变化
		startManagingCursor(mCursor);

		// 设置适配器
		adapter = new MyAdapter(this, mCursor);
		setListAdapter(adapter);
		// 设置显示为空的view
		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().setOnScrollListener(this);
		// 选中项高亮显示，其余项恢复默认颜色
		getListView().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View v, final int position, final long id) {
						for (int i = 0; i < parent.getChildCount(); i++) {
							TextView tv = (TextView) parent.getChildAt(i)
									.findViewById(R.id.Trip_list_item_title);
							TextView tv_con = (TextView) parent.getChildAt(i)
									.findViewById(R.id.Trip_list_item_content);
							TextView tv_date = (TextView) parent.getChildAt(i)
									.findViewById(R.id.Trip_list_item_date);
							// getChildAt indexes only visible rows, so child i is adapter
							// position getFirstVisiblePosition() + i. With first visible 3 and
							// selected 5, child 2 gets orange title, white content and the "on"
							// date colour, and the others get the unselected colours.
							if (position == parent.getFirstVisiblePosition() + i) {
								tv.setTextColor(getResources().getColor(
										R.drawable.orange));

								tv_con.setTextColor(getResources().getColor(
										R.drawable.white));
								tv_date
										.setTextColor(getResources().getColor(
												R.drawable.gray_date_on));
							} else {
								tv.setTextColor(getResources().getColor(
										R.drawable.dark));

								tv_con.setTextColor(getResources().getColor(
										R.drawable.gray_click));
								tv_date
										.setTextColor(getResources().getColor(
												R.drawable.gray_date_un));
							}
						}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
						// Resets only the title colour; content and date colours stay as the last
						// selection left them.
						for (int i = 0; i < parent.getChildCount(); i++) {
							TextView tv = (TextView) parent.getChildAt(i)
									.findViewById(R.id.Trip_list_item_title);
							tv.setTextColor(android.graphics.Color.BLACK);
						}
					}
				});
		// 为listview添加上下文菜单
		registerForContextMenu(getListView());

		// 获取广告栏并添加监听
		AdView ad = (AdView) findViewById(R.id.ad);
		// This activity receives the banner's callbacks, which show or hide the AdView depending
		// on whether an ad arrived.
		ad.setAdListener(this);

		// 新增按钮事件.
		button_addTrip = (Button) findViewById(R
				.id.TripListCanvas_Button_AddTrip);
		button_addTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Intent intent = new Intent(TripListCanvas.this,
						AddTripCanvas.class);
				startActivity(intent);
			}
		});
	}

	/**
	 *  覆盖back键退出功能
	 * 
	 * @param keyCode
	 *            key实例
	 * @param event
	 *            事件实例.
	 * @return 布尔型值
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is always consumed here; the activity finishes only if the positive button is
		// chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(TripListCanvas.this).setMessage(
					R.string.Global_Alert_ISExit).setCancelable(true)
					.setNegativeButton(R.string.Global_Dialog_No,
							new DialogInterface.OnClickListener() {
								// cancel
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							}).setPositiveButton(R.string.Global_Dialog_Yes,
							new DialogInterface.OnClickListener() {
								// exit
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									finish();
								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	/**
	 *  上下文销毁
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, after the superclass has run its own teardown.
		tripdb.close();
	}

	@Override
	/**
	 * 重新获得焦点时刷新列表并注册广播接收器.
	 */
	protected void onResume() {
		super.onResume();

		// 更新游标
		if (mCursor != null) {
			// Requery brings in trips added or edited while this activity was in the background;
			// the adapter is then told to redraw.
			mCursor.requery();
		}

		// 提示适配器更新数据
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// 注册中央广播接收器
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		// A fresh receiver is registered on every resume and removed in onPause, so it only
		// listens while the activity is in the foreground.
		registerReceiver(gr, mFilter);

	}

	@Override
	/**
	 * 事件暂停函数.
	 */
	protected void onPause() {
		super.onPause();

		// 卸载中央广播接收器
		unregisterReceiver(gr);
	}

	@Override
	/**
	 *  侦听列表项按钮事件.
	 */
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// The logged id is the adapter's getItemId, which equals the position, not the database
		// _id.
		Log.v(TAG, "list item click,position=" + position + ",id=" + id);

		// 传递元数据
		Bundle bundle = new Bundle();
		mCursor.moveToPosition(position);

		// localRowID, title and privacy are all read from the row at the clicked position and
		// passed to TripTabMain as extras.
		bundle.putLong(Data.KEY_LOCAL_ROW_ID, mCursor.getLong(mCursor
				.getColumnIndex("_id")));

		bundle.putString("title", mCursor.getString(mCursor
				.getColumnIndex("title")));

		int privacy = mCursor.getInt(mCursor
				.getColumnIndex("privacy"));

		bundle.putInt("privacy", privacy);

		startActivity(
				new Intent(TripListCanvas.this, TripTabMain.class).putExtras(
						bundle));
	}

	@Override
	/**
	 * 创建上下文菜单.
	 */
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trip_list_context_menu, menu);
	}

	@Override
	/**
	 *  上下文菜单item选择.
	 */
	public boolean onContextItemSelected(final MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		Log.v(TAG, "contextItemselect info.position::" + info.position);

		switch (item.getItemId()) {
		case R.id.TripListCanvas_ContextMenu_Delect:
			// The cursor is refreshed before moving to info.position, and _id, sid and title are
			// read before the delete removes the row.
			mCursor.requery();
			mCursor.moveToPosition(info.position);

			long id = mCursor.getLong(mCursor
					.getColumnIndex("_id"));

			long sid = mCursor.getLong(mCursor
					.getColumnIndex("sid"));

			String title = mCursor.getString(mCursor
					.getColumnIndex("title"));

			// Delete, requery, then notify, so the row disappears immediately and later rows shift
			// up one position.
			tripdb.deleteTripByRowID(id);

			mCursor.requery();
			adapter.notifyDataSetChanged();

			// 发送删除请求。本地先删除。
			UploadDbAdapter uploaddb = new UploadDbAdapter(TripListCanvas.this);
			uploaddb.open();
			// Queues a "tripinfo" task in the upload database with the local row id, sid and
			// title, after the local row is gone; the upload database is opened and closed just
			// for this call.
			uploaddb.addTaskByID("tripinfo", id, 3, sid,
					title, "");
			uploaddb.close();

			return true;
		// Same local delete as above, but no upload task is written.
		case R.id.TripListCanvas_ContextMenu_Remove:

			mCursor.requery();
			mCursor.moveToPosition(info.position);

			id = mCursor.getLong(mCursor
					.getColumnIndex("_id"));

			sid = mCursor.getLong(mCursor
					.getColumnIndex("sid"));

			tripdb.deleteTripByRowID(id);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	@Override
	/**
	 * 创建菜单选项.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trip_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	/**
	 * 选择菜单选择项事件.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.TripListCanvas_Menu_Add_Trip:
			Intent intent = new Intent(TripListCanvas.this,
					AddTripCanvas.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	/**
	 * 滚动处理.
	 */
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// Scrolling is only logged; the list content does not depend on it.
		Log.v(TAG, "flush::" + firstVisibleItem + "  " + visibleItemCount);
	}

	@Override
	/**
	 * 滚动状态处理.
	 */
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		Log.v(TAG, "scrollState::" + scrollState);

	}

	/**
	 * 适配类.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * One holder instance is refilled by every getView call and set as the tag of each
		 * returned view.
		 */
		private ViewHolder holder = new ViewHolder();

		private Context context;

		private Cursor mCursor;

		private LayoutInflater mInflater;

		/**
		 * 适配器构造.
		 * 
		 * @param context
		 *            上下文.
		 * @param mCursor
		 *            游标.
		 */
		public MyAdapter(final Context context, final Cursor mCursor) {
			super();
			this.context = context;
			this.mCursor = mCursor;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		/**
		 * 获得行数.
		 */
		public int getCount() {

			// The row count tracks the shared cursor and changes only after a requery plus
			// notifyDataSetChanged.
			return mCursor.getCount();
		}

		@Override
		/**
		 * 获得item对象.
		 */
		public Object getItem(final int position) {

			// Returns the position itself, so neither getItem nor getItemId exposes the database
			// row id; callers read _id from the cursor.
			return position;
		}

		@Override
		/**
		 * 获得item id
		 */
		public long getItemId(final int position) {

			return position;
		}

		@Override
		/**
		 * 获得view.
		 */
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {

			View currentView;

			if (position == mCursor.getCount()) {

				currentView = mInflater.inflate(R.layout.list_bottom_button,
						null);
				holder.itemButton = (Button) currentView
						.findViewById(R.id.Global_List_Botton_Button);
				holder.itemButton.setText("more");// 底部button的文字
				currentView.setTag(holder);

			} else {

				mCursor.moveToPosition(position);

				currentView = mInflater
						.inflate(R.layout.trip_list_item, null);

				holder.itemTitle = (TextView) currentView
						.findViewById(R.id.Trip_list_item_title);

				holder.itemTitle.setText(mCursor.getString(mCursor
						.getColumnIndex("title")));

				holder.itemContent = (TextView) currentView
						.findViewById(R.id.Trip_list_item_content);

				// The description column fills the second text line under the title.
				holder.itemContent.setText(mCursor.getString(mCursor
						.getColumnIndex("description")));

				holder.itemDate = (TextView) currentView
						.findViewById(R.id.Trip_list_item_date);

				// The DateStyle pattern at index Data.DATE_SYTLE formats departuredate and
				// returndate, both read as millisecond values for Date(long), joined by two
				// spaces.
				StringBuilder departuredate = new StringBuilder(new SimpleDateFormat(
						getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
						.format(new Date(mCursor.getLong(mCursor
								.getColumnIndex("departuredate")))))
						.append("  ");

				String returndate = new SimpleDateFormat(
						getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
						.format(new Date(mCursor.getLong(mCursor
								.getColumnIndex("returndate"))));

				holder.itemDate.setText(departuredate.append(returndate).toString());

				holder.itemImage = (ImageView) currentView
						.findViewById(R.id.Trip_list_item_icon);

				holder.itemImage
						.setImageResource(R.drawable.trip_list_icon_small);

				holder.itemImage_status = (ImageView) currentView
						.findViewById(R.id.Trip_list_item_status);

				// 添加一个状态上传状态.
				holder.itemImage_status.setImageResource(Tools.getStatusIconId(mCursor
						.getInt(mCursor
								.getColumnIndex("isupload"))));

				currentView.setTag(holder);

			}

			return currentView;
		}
	}

	/**
	 * Holds one trip row's views, including the content line that event rows lack.
	 */
	static class ViewHolder {
		TextView itemTitle;
		TextView itemContent;
		TextView itemDate;
		ImageView itemImage;
		ImageView itemImage_status;
		Button itemButton;
	}

	// 广告回调函数
	@Override
	public void onFailedToReceiveAd(final AdView arg0) {
		// INVISIBLE hides the banner but keeps its layout space, so the list does not move when an
		// ad fails.
		arg0.setVisibility(View.INVISIBLE);
		Log.v(TAG, "admob is request onFailedToReceiveAd");
	}

	@Override
	public void onFailedToReceiveRefreshedAd(final AdView arg0) {
		arg0.setVisibility(View.INVISIBLE);
		Log.v(TAG, "admob is request onFailedToReceiveRefreshedAd");

	}

	@Override
	public void onReceiveAd(final AdView arg0) {
		// Shows the banner again on success, undoing any earlier failure callback that hid it.
		arg0.setVisibility(View.VISIBLE);
		Log.v(TAG, "admob is request onReceiveAd");

	}

	@Override
	public void onReceiveRefreshedAd(final AdView arg0) {
		arg0.setVisibility(View.VISIBLE);
		Log.v(TAG, "admob is request onReceiveAd");
	}
}
