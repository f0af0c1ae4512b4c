/*
 * Collects a title, a privacy choice and start and end dates for a new event, saves it through
 * EventerDbAdapter, and queues it for upload. Each date button keeps the picked day in two places:
 * its visible text, which isNull checks, and a Long tag of epoch milliseconds, which is what gets
 * stored. Submitting goes ahead only after isNull finds all three inputs filled. A positive row id
 * from addEvent then adds an upload task and opens EventTabMain with that id. The broadcast
 * receiver is registered in onResume and unregistered in onPause, so it listens only while the
 * screen is in front.
 */
package com.evlelia.iloho.activity.eventTab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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

public class AddEventCanvas extends Activity
{
	private static final String TAG = "AddEventCanvas";

	/**
	 * A new instance is created on each onResume, and onPause must unregister that same instance,
	 * so the two callbacks have to stay paired.
	 */
	private GlobalReceiver gr = null;

	private EditText edittext_title;
	private Spinner spinner_privacy;
	private Button button_submit;
	private Button button_startdate;
	private Button button_enddate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_event);
		// findView has to run before action, since the listeners attached there use the view
		// fields.
		findView();
		action();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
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

		/* 取消广播注册 */
		unregisterReceiver(gr);
	}

	private void findView()
	{
		edittext_title = (EditText) findViewById(R.id.AddEventCanvas_EditText_Title);
		spinner_privacy = (Spinner) findViewById(R.id.AddEventCanvas_Spinner_Privacy);

		button_submit = (Button) findViewById(R.id.AddEventCanvas_Button_Submit);
		button_startdate = (Button) findViewById(R.id.AddEventCanvas_Button_StartDate);
		button_enddate = (Button) findViewById(R.id.AddEventCanvas_Button_EndDate);
	}

	private void action()
	{
		button_submit.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// isNull returns true and shows a toast when something is missing, so the negation
				// means every input is filled.
				if (!isNull())
				{
					EventerDbAdapter eventdb = new EventerDbAdapter(
							AddEventCanvas.this);
					eventdb.open();
					// The dates come from the button tags, not their text. Privacy is stored as
					// the spinner's position index, so reordering the spinner entries changes what
					// saved numbers mean.
					long id = eventdb.addEvent(edittext_title.getText()
							.toString(), null,
							(Long) button_startdate.getTag(),
							(Long) button_enddate.getTag(),
							spinner_privacy.getSelectedItemPosition());
					// Only a positive row id counts as success. Otherwise nothing is queued, the
					// screen stays open, and the user can retry.
					if (id > 0)
					{
						// The new row is recorded in the upload table under "eventerinfo", with
						// its local id and title, so it can be sent later.
						UploadDbAdapter uploaddb = new UploadDbAdapter(
								AddEventCanvas.this);
						uploaddb.open();
						/* 0: new task */
						uploaddb.addTaskByID("eventerinfo", id,
								0, 0l, edittext_title.getText()
								.toString(), "");
						uploaddb.close();

						Bundle bundle = new Bundle();
						// The new row id is passed to EventTabMain under Data.KEY_LOCAL_ROW_ID,
						// and finish removes this form from the back stack.
						bundle.putLong(Data.KEY_LOCAL_ROW_ID, id);
						startActivity(new Intent(AddEventCanvas.this,
								EventTabMain.class).putExtras(bundle));
						finish();
					}
					// Reached on both the success and failure paths of the insert, so the adapter
					// opened above is closed either way.
					eventdb.close();
				}
			}
		});

		button_startdate.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				// The dialog opens on the previously picked day if the tag holds one, and
				// otherwise on today.
				if (button_startdate.getTag() != null)
					date = new Date((Long) button_startdate.getTag());
				else
					date = new Date();

				calendar.setTime(date);
				DatePickerDialog picker = new DatePickerDialog(
						AddEventCanvas.this, new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth)
							{
								Log.v(TAG, year + " " + monthOfYear + " "
										+ dayOfMonth);
								// The Date constructor counts years from 1900 and months from
								// zero, so the year is offset by 1900. monthOfYear is already
								// zero-based like Calendar.MONTH and passes straight through, and
								// the result is local midnight of the chosen day.
								Date tempdate = new Date(year - 1900, monthOfYear,
										dayOfMonth);

								// The display pattern comes from the DateStyle string array at
								// index Data.DATE_SYTLE, the same pattern EventInfoCanvas uses.
								String dateString = new SimpleDateFormat(
										getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
										.format(tempdate);

								// Tag and text must be set together, because the tag feeds the
								// database while the text is what isNull checks.
								button_startdate.setTag(new Long(tempdate
										.getTime()));
								button_startdate.setText(dateString);
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));

				picker.show();
			}
		});

		button_enddate.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar calendar = Calendar.getInstance();
				Date date = null;
				// Mirrors the start-date handler, but reads and writes only the end-date button's
				// tag and text.
				if (button_enddate.getTag() != null)
					date = new Date((Long) button_enddate.getTag());
				else
					date = new Date();
				calendar.setTime(date);
				DatePickerDialog picker = new DatePickerDialog(
						AddEventCanvas.this, new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth)
							{
								Log.v(TAG, year + " " + monthOfYear + " "
										+ dayOfMonth);
								Date tempdate = new Date(year - 1900, monthOfYear,
										dayOfMonth);

								String dateString = new SimpleDateFormat(
										getResources().getStringArray(R.array.DateStyle)[Data.DATE_SYTLE])
										.format(tempdate);

								button_enddate.setTag(new Long(tempdate
										.getTime()));
								button_enddate.setText(dateString);
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				picker.show();
			}
		});
	}

	/**
	 * Returns true at the first empty input, showing a toast for that input only, and checks
	 * title, start date and end date in that order. Dates are judged by button text, not by tag.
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
		if (button_startdate.getText() == null
				|| button_startdate.getText().toString().equals(""))
		{
			Toast.makeText(this, R.string.Global_Toast_StartDate_CanNotBeNull,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		if (button_enddate.getText() == null
				|| button_enddate.getText().toString().equals(""))
		{
			Toast.makeText(this, R.string.Global_Toast_EndDate_CanNotBeNull,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
}
