/*
 * Shows one stored photo record so it can be viewed, zoomed and have its title and privacy edited.
 * onCreate inflates the layout, binds the views, wires the button handlers and then calls
 * loadData. loadData reads the row whose _id arrives in the Intent and fills the title and privacy
 * fields. It then decodes the local file at half size, or else downloads the server URL on a
 * worker thread and posts the result back to the UI thread. If neither source is available, a
 * dialog closes the screen. The zoom buttons rescale the original bitmap, and the update button
 * saves the edits and queues an upload task.
 */
package com.evlelia.iloho.activity.activityTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.database.PhotoDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PhotoContentCanvas extends Activity
{
	private static final String TAG = "PhotoContentCanvas";
	
	private ImageView imageview = null;
	private Button button_big = null;
	private Button button_small = null;
	private PhotoDbAdapter photodb;
	private Bitmap bitmap = null;//原始Bitmap数据
	/**
	 * A cumulative factor that is always applied to the original bitmap rather than to the last
	 * scaled copy, so repeated zooming does not compound resampling loss.
	 */
	private float scaleCount = 1;//原始Bitmap的缩放比率
	private Button button_update = null;
	private EditText edittext_title = null;
	private Spinner spinner_privacy = null;
	private String oldTitle = null;
	/**
	 * Set from the Intent in loadData and read later by the update handler.
	 */
	private long rowid = 0l;
	/**
	 * Registered in onResume and unregistered in onPause, so each resume creates and registers a
	 * fresh receiver and the two calls stay paired.
	 */
	private GlobalReceiver gr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be inflated before findView, because findViewById only finds views that
		// are already in it.
		setContentView(R.layout.photo_content);
		findView();
		action();
		// Runs after the handlers are wired; the zoom handlers return early while bitmap is still
		// null, so a click during a download does nothing.
		loadData();
	}	

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG); 
		this.gr = new GlobalReceiver();
		this.registerReceiver(gr,mFilter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.unregisterReceiver(gr);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the adapter that loadData opened.
		photodb.close();
		imageview.destroyDrawingCache();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		imageview.destroyDrawingCache();
	}

	private void findView()
	{
		imageview = (ImageView) findViewById(R.id.PhotoContentActivity_ImageView);
		button_big = (Button) findViewById(R.id.Photo_Content_Button_Big);
		button_small = (Button) findViewById(R.id.Photo_Content_Button_Small);
		button_update = (Button) findViewById(R.id.Photo_Content_Button_Update);
		edittext_title = (EditText) findViewById(R.id.Photo_Content_EditText_Title);
		spinner_privacy = (Spinner) findViewById(R.id.PhotoContent_Spinner_Privacy);
	}

	private void action()
	{
		button_big.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// no picture, nothing to zoom
				if (bitmap == null)
					return;
				int bmpw = bitmap.getWidth();
				int bmph = bitmap.getHeight();
				float scale = 1.25f;
				// Starting from 1, clicks give 1.25, 1.5625, 1.953 and then 2.441; only that last
				// value exceeds 2 and disables the button, so the top zoom is about 2.44x.
				scaleCount *= scale;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleCount, scaleCount);
				// Builds a scaled copy of the full original; the true flag turns on filtering when
				// resampling.
				Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpw, bmph, matrix, true);
				//销毁缓存，释放占用空间
				imageview.destroyDrawingCache();
				imageview.setImageBitmap(scaleBitmap);
				button_small.setEnabled(true);
				//最多原始图片尺寸的两倍
				if(scaleCount > 2)
				{
					button_big.setEnabled(false);
				}
			}
		});
		
		button_small.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// no picture, nothing to zoom
				if (bitmap == null)
					return;
				int bmpw = bitmap.getWidth();
				int bmph = bitmap.getHeight();
				float scale = 0.8f;
				// Starting from 1, clicks give 0.8, 0.64, 0.512 and then 0.4096, which is below
				// 0.5 and disables the button, so the smallest zoom is about 0.41x.
				scaleCount *= scale;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleCount, scaleCount);
				Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpw, bmph, matrix, true);
				//销毁缓存，释放占用空间
				imageview.destroyDrawingCache();
				imageview.setImageBitmap(scaleBitmap);
				button_big.setEnabled(true);
				//最小为原始图片尺寸的0.5倍
				if(scaleCount < 0.5)
				{
					button_small.setEnabled(false);
				}
			}
		});
		
		button_update.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String newTitle = edittext_title.getText().toString();
				// Privacy is stored as the spinner position, the same index that loadData passes
				// to setSelection.
				photodb.updateTitleByRowID(rowid, newTitle, spinner_privacy.getSelectedItemPosition());
				//提交更新任务
				UploadDbAdapter uploaddb = new UploadDbAdapter(PhotoContentCanvas.this);
				uploaddb.open();
				uploaddb.addTaskByID("photoinfo", rowid, 1, 0, newTitle, "");
				uploaddb.close();
				
				Toast.makeText(PhotoContentCanvas.this, R.string.Global_Text_Update_OK, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadData()
	{
		photodb = new PhotoDbAdapter(this);
		photodb.open();
		//得到通过Intent携带过来的参数
		rowid = this.getIntent().getExtras().getLong("_id");
		// The cursor is handed to the activity's lifecycle by startManagingCursor; moveToFirst
		// assumes the row exists.
		Cursor cursor = photodb.queryPhoto(null, "_id='" + rowid + "'", null, null, null, null, null);
		startManagingCursor(cursor);
		cursor.moveToFirst();
		//设置标题数据
		oldTitle = cursor.getString(cursor.getColumnIndex("title"));
		edittext_title.setText(oldTitle);
		//隐私数据
		int privacy = cursor.getInt(cursor.getColumnIndex("privacy"));
		spinner_privacy.setSelection(privacy);
		//获得本地URL路径和服务器URL路径
		String localurl = cursor.getString(cursor.getColumnIndex("localurl"));
		String url = cursor.getString(cursor.getColumnIndex("url"));
		//大图不应该显示thumbnail
		if (localurl != null && !localurl.equals("")&&new File(localurl).exists())
		{
			//加载本地图片
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Decodes at half width and half height, which is a quarter of the pixels, so zoom
			// factors are relative to this reduced bitmap.
			op.inSampleSize = 2;//缩小2倍大小
			bitmap = BitmapFactory.decodeFile(localurl, op);
			imageview.setImageBitmap(bitmap);
		}
		else
		{
			if (url != null && !url.equals(""))
			{
				final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.PhotoContentCanvas_Dialog_Picture_Loading), null, true);
				final String serverurl = url;
				//加载网络图片, off the main thread, which may not use the network
				new Thread()
				{
					public void run()
					{
						try
						{
							InputStream in = new URL(serverurl).openStream();
							// Runs on the worker thread; decodeStream returns null for data it
							// cannot decode, and that null leads to showCanNotFind.
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						}
						catch (MalformedURLException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						// Reached whether or not an exception was caught, so the progress dialog
						// is always handed back to the UI thread.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// the user may have left the screen meanwhile
								if (isFinishing())
									return;
								dialog.dismiss();
								if (bitmap != null)
									imageview.setImageBitmap(bitmap);
								else
									showCanNotFind();
							}
						});
					}
				}.start();
				// Prevents falling through to the not-found dialog while the download is still
				// running.
				return;
			}
			showCanNotFind();
		}
	}

	private void showCanNotFind()
	{
		//本地和服务器上均无图片则显示提示信息
		new AlertDialog.Builder(this)
										.setMessage(R.string.PhotoContentCanvas_Dialog_Picture_CanNotFind)
										.setCancelable(true)
										.setPositiveButton(R.string.Global_Dialog_Yes,new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												// Confirming the message closes this screen, because
												// there is nothing to show.
												PhotoContentCanvas.this.finish();
											}
										}).show();
	}
}
