/*
 * Shows one stored event, chosen by the local row id in the launching intent, and lets the user
 * edit and save it. onCreate opens EventerDbAdapter and keeps it open until onDestroy, because the
 * managed cursor loaded by loadData reads from it for the activity's whole lifetime. loadData
 * copies the title, privacy and both dates into the widgets, and each date button holds formatted
 * text plus a Long tag of epoch milliseconds. The update button requeries the row. Only when
 * isNull finds every field filled and isHaveChange finds a difference does it write the new values
 * and, on success, queue an upload task.
 */
package com.evlelia.iloho.activity.eventTab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.EventerDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EventInfoCanvas extends Activity
{
	private static final String TAG = "EventInfoCanvas";

	/**
	 * Stays 0 if the intent lacks the key, since Bundle.getLong defaults to 0, and loadData then
	 * looks for _id 0.
	 */
	private long rowid = 0l;
	private GlobalReceiver gr = null;
	private EventerDbAdapter eventdb;
	/**
	 * Holds the single-row result for rowid. loadData and isHaveChange both read columns at its
	 * current position, so it must sit on the first row before either runs.
	 */
	private Cursor mCursor;

	private EditText edittext_title;
	private Spinner spinner_privacy;
	private Button button_update;
	private Button button_startDate;
	private Button button_endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_info);

		// getExtras() must not be null here, so the launching intent has to carry
		// Data.KEY_LOCAL_ROW_ID.
		rowid = getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);
		eventdb = new EventerDbAdapter(EventInfoCanvas.this);
		eventdb.open();

		// findView runs before loadData and action, since both use the widget fields.
		findView();
		loadData();
		action();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The adapter is closed here rather than in onPause, because the managed cursor may be
		// requeried when the activity restarts.
		eventdb.close();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A managed cursor is requeried on restart, which can leave it off the first row. Moving
		// it back keeps later reads on the event's row.
		if (mCursor != null)
			mCursor.moveToFirst();

		/* 生成广播处理 */
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();

		/* 注册广播 */
		registerReceiver(gr, mFilter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(gr);
	}

	private void findView()
	{
		edittext_title = (EditText) findViewById(R.id.EventInfoCanvas_EditText_Title);
		spinner_privacy = (Spinner) findViewById(R.id.EventInfoCanvas_Spinner_Privacy);

		button_update = (Button) findViewById(R.id.EventInfoCanvas_Button_Update);
		button_startDate = (Button) findViewById(R.id.EventInfoCanvas_Button_StartDate);
		button_endDate = (Button) findViewById(R.id.EventInfoCanvas_Button_EndDate);
	}

	private void loadData()
	{
		// The selection is built by string concatenation: rowid 7 gives _id='7'. A null column
		// list requests all columns.
		mCursor = eventdb.queryEvent(null, "_id='" + rowid + "'", null, null,
				null, null, null);
		// Handing the cursor to the activity ties its deactivation and requery to the lifecycle,
		// so it is not closed by hand here.
		startManagingCursor(mCursor);

		// An empty or missing result leaves the widgets at their layout defaults with null tags,
		// and only a toast reports it.
		if (mCursor != null && mCursor.getCount() != 0)
		{
			mCursor.moveToFirst();
			edittext_title.setText(mCursor.getString(mCursor
					.getColumnIndex("title")));
			// The stored privacy int is used directly as a spinner position, matching how
			// AddEventCanvas saves getSelectedItemPosition.
			spinner_privacy.setSelection(mCursor.getInt(mCursor
					.getColumnIndex("privacy")));
			// Text and tag come from the same stored milliseconds. The text uses the same
			// DateStyle pattern as the pickers, so isHaveChange can compare strings.
			button_startDate.setText(new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(
					mCursor.getLong(mCursor
							.getColumnIndex("startdate")))));
			button_startDate.setTag(new Long(mCursor.getLong(mCursor
					.getColumnIndex("startdate"))));
			button_endDate.setText(new SimpleDateFormat(getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(
					mCursor.getLong(mCursor
							.getColumnIndex("enddate")))));
			button_endDate.setTag(new Long(mCursor.getLong(mCursor
					.getColumnIndex("enddate"))));
		} else
			Toast.makeText(EventInfoCanvas.this,
					R.string.Global_Erro_CanNotFindCursor, Toast.LENGTH_SHORT)
					.show();
	}

	private void action()
	{
		button_update.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// Requerying first makes isHaveChange compare against the row as it is now,
				// including an earlier save from this screen, not as it was first loaded.
				mCursor.requery();
				mCursor.moveToFirst();
				// isNull runs first and short-circuits, so isHaveChange is reached only when no
				// field is empty. An unchanged form saves nothing and shows no toast.
				if (!isNull() && isHaveChange())
				{
					boolean suc = eventdb.updateEventInfo(rowid, edittext_title
							.getText().toString(), (Long) button_startDate
							.getTag(), (Long) button_endDate.getTag(),
							spinner_privacy.getSelectedItemPosition());
					if (suc)
						Toast.makeText(EventInfoCanvas.this,
								R.string.EventInfoCanvas_Toast_Update_Suc,
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(EventInfoCanvas.this,
								R.string.EventInfoCanvas_Toast_Update_Fal,
								Toast.LENGTH_SHORT).show();

					// The upload adapter is opened and closed on both outcomes, but a task is
					// added only when the write succeeded.
					UploadDbAdapter uploaddb = new UploadDbAdapter(EventInfoCanvas.this);
					uploaddb.open();
					/* 1: update task */
					if (suc)
						uploaddb.addTaskByID("eventerinfo", rowid,
								1, 0l, edittext_title
										.getText().toString(), "");
					uploaddb.close();
				}
			}

		});

		button_startDate.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				// The dialog starts on the day in the tag, or on today if the tag is null, as when
				// loadData found no row.
				if (button_startDate.getTag() != null)
					date = new Date((Long) button_startDate.getTag());
				else
					date = new Date();
				calendar.setTime(date);
				DatePickerDialog picker = new DatePickerDialog(
						EventInfoCanvas.this, new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth)
							{
								// The year is offset by 1900 and the month is already zero-based,
								// giving local midnight of the picked day.
								Date tempdate = new Date(year - 1900, monthOfYear,
										dayOfMonth);

								String dateString = new SimpleDateFormat(
										getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
										.format(tempdate);

								// The tag holds the value written to the database, while the text
								// is what isNull and isHaveChange read.
								button_startDate.setTag(new Long(tempdate
										.getTime()));
								button_startDate.setText(dateString);
							}
						},

						calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				picker.show();
			}

		});

		button_endDate.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				// Same as the start-date handler, but only the end-date button's tag and text are
				// read and set.
				if (button_endDate.getTag() != null)
					date = new Date((Long) button_endDate.getTag());
				else
					date = new Date();
				calendar.setTime(date);
				DatePickerDialog picker = new DatePickerDialog(
						EventInfoCanvas.this, new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth)
							{
								Date tempdate = new Date(year - 1900, monthOfYear,
										dayOfMonth);

								String dateString = new SimpleDateFormat(
										getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
										.format(tempdate);

								button_endDate.setTag(new Long(tempdate
										.getTime()));
								button_endDate.setText(dateString);
							}
						},

						calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				picker.show();
			}
		});
	}

	/**
	 * Returns true at the first empty input, in the order title, start, end, with a toast naming
	 * it. An empty date text fails even if its tag is set.
	 */
	private boolean isNull()
	{
		if (edittext_title.getText() == null
				|| edittext_title.getText().toString().equals(""))
		{
			Toast.makeText(this, R.string.Global_Toast_title_CanNotBeNull,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		if (button_startDate.getText() == null
				|| button_startDate.getText().toString().equals(""))
		{
			Toast.makeText(this, R.string.Global_Toast_StartDate_CanNotBeNull,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		if (button_endDate.getText() == null
				|| button_endDate.getText().toString().equals(""))
		{
			Toast.makeText(this, R.string.Global_Toast_EndDate_CanNotBeNull,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * Returns true when any of the four inputs differs from the cursor's current row. Dates are
	 * compared as formatted text, so only a difference visible in the DateStyle string counts as a
	 * change.
	 */
	private boolean isHaveChange()
	{
		// getText() is dereferenced without a check, relying on isNull having already passed.
		if (!edittext_title.getText().toString().equals(mCursor.getString(mCursor
				.getColumnIndex("title"))))
			return true;
		if (spinner_privacy.getSelectedItemPosition() != mCursor
				.getInt(mCursor.getColumnIndex("privacy")))
			return true;
		if (!button_startDate.getText().toString().equals(new SimpleDateFormat(
				getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor
				.getLong(mCursor
						.getColumnIndex("startdate"))))))
			return true;
		if (!button_endDate.getText().toString().equals(new SimpleDateFormat(
				getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE]).format(new Date(mCursor
				.getLong(mCursor
						.getColumnIndex("enddate"))))))
			return true;

		return false;
	}
}
