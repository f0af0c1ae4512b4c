/*
 * Shows one stored voice recording's title and privacy for editing, picked by the "_id" extra of
 * the starting intent. onCreate binds the views, attaches the update handler, then opens the voice
 * database and fills the fields. The update handler writes the edited values back and queues an
 * upload task for the same row. A GlobalReceiver listens for "ILOHO_ASK_ISUPLOAD" only while the
 * screen is in the foreground.
 */
package com.evlelia.iloho.activity.activityTab;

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
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.database.VoiceDbAdapter;

/**
 * 录音详细信息Activity
 * 
 */
public class VoiceContentCanvas extends Activity {

	private Button button_update = null;

	private EditText edittext_title = null;

	private Spinner spinner_privacy = null;

	/**
	 * Opened in loadData and closed in onDestroy; the update handler relies on it being open
	 * whenever the button can be clicked.
	 */
	private VoiceDbAdapter voicedb = null;

	/**
	 * Row id of the recording being edited; used both for the database update and as the upload
	 * task's key.
	 */
	private long rowid = 0l;

	private GlobalReceiver gr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voice_content);

		findView();

		action();

		// Runs after action(), which is fine because the click handler reads voicedb and rowid
		// only when clicked, after this method has set them.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and unregistered on pause, so the receiver exists only while
		// visible; each resume creates a fresh instance.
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
	 * 控件绑定
	 */
	private void findView() {
		button_update = (Button) findViewById(R.id.VoiceContent_Button_Update);
		edittext_title = (EditText) findViewById(R.id.VoiceContent_EditText_Title);
		spinner_privacy = (Spinner) findViewById(R.id.VoiceContent_Spinner_Privacy);
	}

	/**
	 * 设置Action
	 */
	private void action() {
		// 修改
		button_update.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Privacy is stored as the spinner's item index, the same int that loadData passes
				// back to setSelection.
				voicedb.updateVoiceTitleByRowID(rowid, edittext_title.getText()
						.toString(), spinner_privacy
						.getSelectedItemPosition());

				UploadDbAdapter uploaddb = new UploadDbAdapter(
						VoiceContentCanvas.this);
				uploaddb.open();
				// Queues a "voiceinfo" task with code 1, where the list screen uses 0 after adding
				// a recording and 3 after deleting one.
				uploaddb.addTaskByID("voiceinfo", rowid, 1, 0,
						edittext_title.getText().toString(), "");
				uploaddb.close();

				Toast.makeText(VoiceContentCanvas.this,
						R.string.Global_Text_Update_OK, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		voicedb = new VoiceDbAdapter(this);
		voicedb.open();

		// Requires an "_id" extra; VoiceListCanvas.onListItemClick always supplies it.
		rowid = this.getIntent().getExtras().getLong("_id");

		Cursor cursor = voicedb.queryVoice(null, "_id='" + rowid + "'", null,
				null, null, null, null);
		startManagingCursor(cursor);
		// Only the first matching row is read.
		cursor.moveToFirst();

		edittext_title.setText(cursor.getString(cursor
				.getColumnIndex("title")));
		spinner_privacy.setSelection(cursor.getInt(cursor
				.getColumnIndex("privacy")));
	}

}
