/*
 * Lists the logged-in user's voice recordings, newest modification first, either all of them or
 * only those of one activity when an "_id" extra is passed. MyAdapter draws rows from the same
 * cursor the activity holds, and that cursor is requeried and the adapter notified after every
 * change and on resume. New recordings come from a system audio picker: onActivityResult moves the
 * picked file into the app's voice folder, stores a row with the last known location and a privacy
 * value, and queues an upload task. Tapping a row opens VoiceContentCanvas, the context menu
 * deletes rows, and each row's play button hands the local file to an external player.
 */
package com.evlelia.iloho.activity.activityTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.database.VoiceDbAdapter;
import com.evlelia.iloho.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录音列表Activity
 * 
 */
public class VoiceListCanvas extends ListActivity {

	private static final String TAG = "VoiceListCanvas";

	/**
	 * Also stored in every new recording's row, so recordings added from the full list get -1.
	 */
	private long activityid = -1;// -1默认列出所有录音，否则列出该行程中的录音

	/**
	 * Stays -1 unless an activity filter is passed; at -1 onActivityResult asks the user to pick a
	 * privacy, otherwise this value is used for every new recording.
	 */
	private int privacy = -1;

	private Button button_addVoice = null;

	/**
	 * Shared by the list, the adapter, the context menu and the play buttons; getView moves its
	 * position, so every reader calls moveToPosition before reading.
	 */
	private Cursor mCursor = null;

	private MyAdapter adapter = null;

	private VoiceDbAdapter voicedb = null;

	private LocationManager manager = null;

	private GlobalReceiver gr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voice_list_main);

		// Without extras activityid stays -1 and the whole list is shown.
		if (this.getIntent().getExtras() != null) {
			activityid = this.getIntent().getExtras().getLong("_id", -1);
		}

		voicedb = new VoiceDbAdapter(this);
		voicedb.open();

		if (activityid != -1) {
			privacy = this.getIntent().getExtras().getInt("privacy");
			// Rows come back in the order the list shows them, so a list position equals a cursor
			// row, which onListItemClick and the context menu rely on.
			mCursor = voicedb.queryVoice(null, "username='"
					+ Data.nowLoginUserName + "' and activityid='"
					+ activityid + "'", null, null, null,
					"modifydate desc", null);
		} else {
			mCursor = voicedb.queryVoice(null, "username='"
					+ Data.nowLoginUserName + "'", null, null, null,
					"modifydate desc", null);
		}
		// onResume still requeries explicitly so edits made in VoiceContentCanvas show up on
		// return.
		startManagingCursor(mCursor);

		adapter = new MyAdapter(this, mCursor);
		setListAdapter(adapter);

		// 当列表为空时，显示的内容
		this.getListView().setEmptyView(findViewById(R.id.empty));

		registerForContextMenu(this.getListView());

		// 改变选中item的标题颜色
		this.getListView().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Recolours the visible row titles: the selected position orange, all
						// others dark.
						for (int i = 0; i < parent.getChildCount(); i++) {
							TextView title = (TextView) parent.getChildAt(i)
									.findViewById(
											R.id.VoiceListCanvas_TextView_Name);
							if (position == parent.getFirstVisiblePosition() + i) {
								title.setTextColor(getResources().getColor(
										R.drawable.orange));
							} else {
								title.setTextColor(getResources().getColor(
										R.drawable.dark));
							}
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// With nothing selected every title goes back to black.
						for (int i = 0; i < parent.getChildCount(); i++) {
							TextView title = (TextView) parent.getChildAt(i)
									.findViewById(
											R.id.VoiceListCanvas_TextView_Name);
							title.setTextColor(Color.BLACK);
						}
					}
				});

		// 添加录音按钮
		button_addVoice = (Button) findViewById(R.id.VoiceListCanvas_Button_AddVoice);
		button_addVoice.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Result returns to onActivityResult with request code 0, the same code the
				// options menu uses.
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.setType("audio/amr");
				VoiceListCanvas.this.startActivityForResult(intent, 0);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Only the unfiltered list asks for confirmation before finishing; when filtered by an
		// activity, Back behaves normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (activityid == -1)) {
			new AlertDialog.Builder(this).setMessage(R.string.Global_Alert_ISExit)
					.setCancelable(true)
					.setNegativeButton(R.string.Global_Dialog_No,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).setPositiveButton(R.string.Global_Dialog_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									VoiceListCanvas.this.finish();
								}
							}).show();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCursor != null) {
			mCursor.requery();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Same receiver pattern as VoiceContentCanvas: alive from resume to pause only.
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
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
		voicedb.close();
	}

	/**
	 * 上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.voice_list_context_menu, menu);
	}

	/**
	 * 上下文操作
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean consumed = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.VoiceListCanvas_ContextMenu_Delete:
			// Requery and move to the clicked row because the shared cursor may sit elsewhere
			// after getView or a play click; id, sid and title must be read before the row is
			// deleted.
			mCursor.requery();
			mCursor.moveToPosition(info.position);

			long id = mCursor.getLong(mCursor
					.getColumnIndex("_id"));
			long sid = mCursor.getLong(mCursor
					.getColumnIndex("sid"));
			String title = mCursor.getString(mCursor
					.getColumnIndex("title"));
			voicedb.deleteVoiceByRowID(id);
			mCursor.requery();
			adapter.notifyDataSetChanged();

			UploadDbAdapter uploaddb = new UploadDbAdapter(this);
			uploaddb.open();
			uploaddb
					.addTaskByID("voiceinfo", id, 3, sid, title, "");
			uploaddb.close();

			consumed = true;
			break;
		case R.id.VoiceListCanvas_ContextMenu_Remove:
			mCursor.requery();
			mCursor.moveToPosition(info.position);

			id = mCursor
					.getLong(mCursor.getColumnIndex("_id"));
			sid = mCursor.getLong(mCursor.getColumnIndex("sid"));
			voicedb.deleteVoiceByRowID(id);
			mCursor.requery();
			adapter.notifyDataSetChanged();
			consumed = true;
			break;
		default:
			consumed = super.onContextItemSelected(item);
			break;
		}
		return consumed;
	}

	/**
	 * 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.voice_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 单击查看
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Works because getCount and getView index the cursor by list position; the id argument is
		// just the position and is not used.
		mCursor.moveToPosition(position);

		long rowid = mCursor
				.getLong(mCursor.getColumnIndex("_id"));

		Bundle bundle = new Bundle();
		bundle.putLong("_id", rowid);

		Intent intent = new Intent(VoiceListCanvas.this,
				VoiceContentCanvas.class);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * 菜单操作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.VoiceListCanvas_Menu_Add:
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("audio/amr");
			this.startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		// The Add item is still passed to super after being handled.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 录音适配器
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private Context context = null;
		
		/**
		 * Same cursor instance as the activity's mCursor, so a requery there changes what getCount
		 * returns.
		 */
		private Cursor mCursor;

		public MyAdapter(Context context, Cursor mCursor) {
			this.context = context;
			this.mCursor = mCursor;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reflects the last requery; callers follow every requery with notifyDataSetChanged to
			// redraw.
			return mCursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Returns the list position, not the database _id; callers read _id from the cursor
			// instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call builds a new holder and inflates a fresh view; convertView is not reused
			// and the tag set below is not read back here.
			ViewHolder holder = new ViewHolder();
			mCursor.moveToPosition(position);
			convertView = mInflater.inflate(R.layout.voice_list_item, null);

			// 标题
			holder.itemTitle = (TextView) convertView
					.findViewById(R.id.VoiceListCanvas_TextView_Name);
			// Title is createdate in milliseconds, formatted with the DateStyle pattern chosen by
			// Data.DATE_SYTLE followed by a 12-hour time, where hh gives hours 01 to 12.
			holder.itemTitle
					.setText(new SimpleDateFormat(getResources()
							.getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]
							+ " hh:mm:ss").format(new Date(mCursor
							.getLong(mCursor
									.getColumnIndex("createdate")))));

			// 文字备注
			holder.itemSubTitle = (TextView) convertView
					.findViewById(R.id.Voice_list_item_subTitle);
			holder.itemSubTitle.setText(mCursor.getString(mCursor
					.getColumnIndex("title")));

			// 状态图片
			holder.itemImage_Status = (ImageView) convertView
					.findViewById(R.id.Voice_list_item_status);
			// The icon for the row's isupload value comes from Tools.getStatusIconId.
			holder.itemImage_Status.setImageResource(Tools
					.getStatusIconId(mCursor.getInt(mCursor
							.getColumnIndex("isupload"))));

			// 播放按钮
			holder.itemPlay = (ImageButton) convertView
					.findViewById(R.id.VoiceListCanvas_ImageButton_Play);
			holder.itemPlay.setImageResource(android.R.drawable.ic_media_play);
			// A focusable child button would take focus from the row and stop list clicks and
			// selection, so it is made non-focusable.
			holder.itemPlay.setFocusable(false);

			holder.itemPlay.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Re-positions using the captured row index, because later getView calls have
					// moved the shared cursor since this listener was built.
					mCursor.moveToPosition(position);

					String url = mCursor.getString(mCursor
							.getColumnIndex("url"));

					String localurl = mCursor.getString(mCursor
							.getColumnIndex("localurl"));

					// A row with no local path shows the not-found toast instead of playing.
					if (localurl == null || localurl.equals("")) {
						Toast.makeText(
								context,
								R.string.VoiceListCanvas_Toast_CanNotFindData,
								Toast.LENGTH_SHORT).show();
					} else {
						File file = new File(localurl);
						if (!file.exists()) {
							Toast
									.makeText(
											context,
											R.string.VoiceListCanvas_Toast_CanNotFindData,
											Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Opens the file with any app that handles the generic "audio" type.
							intent.setAction(Intent.ACTION_VIEW);
							String type = "audio";
							intent.setDataAndType(Uri.fromFile(file), type);
							startActivity(intent);
						}
					}

				}
			});

			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * 单个组建
	 */
	class ViewHolder {
		TextView itemTitle; // 标题

		ImageView itemImage_Status; // 状态图片

		TextView itemSubTitle; // 标题下方文字叙述

		ImageButton itemPlay; // 播放按钮

		Button itemButton;

		int state = 0;
	}

	/**
	 * 获取GPS信息
	 */
	private String getMyLocation() {
		// The LocationManager is fetched once and kept.
		if (manager == null) {
			manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		String description = null;
		// Uses the best enabled provider's last known fix without requesting a new one; e.g.
		// latitude 31.2 and longitude 121.5 give "31.2,121.5", and no fix or no enabled provider
		// gives null.
		String provider = manager.getBestProvider(new Criteria(), true);
		Location currentLocation = provider == null ? null : manager.getLastKnownLocation(provider);
		if (currentLocation == null) {
			description = null;
		} else {
			description = currentLocation.getLatitude() + ","
					+ currentLocation.getLongitude();
		}
		return description;
	}

	/**
	 * 录音返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// A cancelled picker does nothing; requestCode is not checked since both entry points use
		// 0.
		if (resultCode == Activity.RESULT_OK) {
			// With a known privacy the file is imported at once; otherwise the same import runs
			// inside the privacy dialog's click handler.
			if (privacy != -1) {
				Uri uri = data.getData();
				Cursor cursor = getContentResolver()
						.query(uri, null, null, null, null);
				String result = "";

				// Only the first row of the content query is used; if there is none, nothing is
				// imported.
				if (cursor.moveToNext()) {
					result = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));// 得到文件路径

					long nowtime = System.currentTimeMillis();// 当前时间

					// The destination is named after the current time in milliseconds, as
					// "<millis>.amr".
					String des = nowtime + ".amr";// 目的文件名

					String scardpath = Environment
							.getExternalStorageDirectory().getPath();// 手机sd卡路径

					String voicepath = scardpath + File.separator + Data.appName
							+ File.separator + Data.PATH_VOICE_FILE;

					File sf = new File(voicepath);
					if (!sf.exists()) {
						// Creates ilohoMob/voice on external storage on first use.
						sf.mkdirs();
					}
					File f = new File(result);// 源文件路径
					File f2 = new File(voicepath + File.separator + des);// 目的路径
					try {
						// Creates an empty destination first; an IOException is only printed.
						f2.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Moves the picked file to the new name in the voice folder, then removes the
					// original path; a file that can't be moved there (another volume) stays where
					// it is, and the row names it.
					if (f.renameTo(f2))
						f.delete();
					else {
						f2.delete();
						f2 = f;
					}

					Log.v(TAG, "result path:::" + result);// 原文件路径

					Log.v(TAG, "result name::::" + des);// 目标文件名

					// 组织并保存信息到数据库
					long id = voicedb.addVoiceByActivityID(activityid, f2.getPath(),
							getMyLocation(), privacy);

					mCursor.requery();
					adapter.notifyDataSetChanged();

					UploadDbAdapter uploaddb = new UploadDbAdapter(this);
					uploaddb.open();
					// Code 0 marks a newly added recording, where edits use 1 and deletes use 3.
					uploaddb.addTaskByID("voiceinfo", id, 0, 0, "", "");
					uploaddb.close();

				}
				cursor.close();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.Global_Alert_Privacy);
				// Dialog items come from the Privacy array, and the tapped index becomes the
				// stored privacy.
				builder.setItems(getResources().getStringArray(R.array.Privacy),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// data is read here from the final parameter, after the user has
								// picked a privacy.
								Uri uri = data.getData();
								Cursor cursor = getContentResolver().query(uri,
										null, null, null, null);
								String result = "";

								if (cursor.moveToNext()) {
									result = cursor
											.getString(cursor
													.getColumnIndex(MediaStore.MediaColumns.DATA));// 得到文件路径

									long nowtime = System.currentTimeMillis();// 当前时间

									String des = nowtime + ".amr";// 目的文件名

									String scardpath = Environment
											.getExternalStorageDirectory()
											.getPath();// 手机sd卡路径

									String voicepath = scardpath
											+ File.separator + Data.appName
											+ File.separator + Data.PATH_VOICE_FILE;

									File sf = new File(voicepath);
									if (!sf.exists()) {
										sf.mkdirs();
									}
									File f = new File(result);// 源文件路径
									File f2 = new File(voicepath
											+ File.separator + des);// 目的路径
									try {
										f2.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (f.renameTo(f2))
										f.delete();
									else {
										f2.delete();
										f2 = f;
									}

									Log.v(TAG, "result path:::" + result);// 原文件路径

									Log.v(TAG, "result name::::" + des);// 目标文件名

									// 组织并保存信息到数据库
									long id = voicedb
											.addVoiceByActivityID(
													activityid,
													f2.getPath(),
													getMyLocation(), which);

									mCursor.requery();
									adapter.notifyDataSetChanged();

									UploadDbAdapter uploaddb = new UploadDbAdapter(
											VoiceListCanvas.this);
									uploaddb.open();
									uploaddb.addTaskByID("voiceinfo", id, 0,0,"","");
									uploaddb.close();

								}
								cursor.close();
								// The dialog is dismissed whether or not the query returned a row.
								dialog.dismiss();
							}
						});
				builder.show();
			}
		}
	}

}
