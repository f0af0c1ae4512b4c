/*
 * Robolectric tests of blogs, photos and voice notes for a newly logged-in user whose GPS fix is
 * 41.9,12.5, with MediaStoreStandIn registered as a content provider. Media enters by the routes a
 * user takes: list buttons, intents answered with receiveResult, choice dialogs and content
 * screens opened from a list row. After each step, Host.lastTask is compared with a kind word, a
 * number and the title. Some tests also read the photo, voice and upload tables directly through
 * their adapters. activity() reuses EventsTest's helpers to build an event that holds one
 * activity.
 */
package com.evlelia.iloho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlelia.iloho.Host;
import com.evlelia.iloho.MediaStoreStandIn;
import com.evlelia.iloho.Places;
import com.evlelia.iloho.activity.activityTab.ActivityTabMain;
import com.evlelia.iloho.activity.activityTab.BlogContentCanvas;
import com.evlelia.iloho.activity.activityTab.PhotoContentCanvas;
import com.evlelia.iloho.activity.activityTab.VoiceContentCanvas;
import com.evlelia.iloho.activity.mainTab.MainTabCanvas;
import com.evlelia.iloho.database.PhotoDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.database.VoiceDbAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class MediaTest {
	private MainTabCanvas main;

	@Before
	public void logIn() throws Exception {
		AccountTest.freshSession();
		// The provider is registered under its AUTHORITY so that the voice test can hand over a
		// URI from MediaStoreStandIn.uriOf.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
		main = AccountTest.loggedIn(AccountTest.newName(), false);
		// This fix is the location later read back as "41.9,12.5" from a picked photo.
		Host.gpsFix(main, 41.9, 12.5);
	}

	/** An activity of a new event, with its tabs; its privacy is 0. */
	ActivityTabMain activity() {
		// Each call adds a new Carnival event and a new Parade activity, so two calls give two
		// distinct activities.
		ActivityListCanvas list = (ActivityListCanvas) Host.tab(EventsTest.addEvent(main, "Carnival"), "activities");
		return EventsTest.addActivity(list, "Parade");
	}

	/**
	 * Reads sid from the upload task with the highest _id by ordering on _id desc with a limit of
	 * "1". At least one task must exist, because the cursor is read after moveToFirst without
	 * checking its result.
	 */
	static long lastTaskSid(Activity a) {
		UploadDbAdapter uploaddb = new UploadDbAdapter(a);
		uploaddb.open();
		Cursor task = uploaddb.queryTask(null, null, null, null, null, "_id desc", "1");
		task.moveToFirst();
		long sid = task.getLong(task.getColumnIndex("sid"));
		uploaddb.close();
		return sid;
	}

	@Test
	public void blogsAreAddedEditedListedDeletedAndRemoved() throws Exception {
		// An empty form is refused first for its title and then, once a title is typed, for its
		// content. Only with both filled does OK show the success toast, finish the form and
		// record task 0.
		ListActivity all = (ListActivity) Host.tab(main, "blogs");
		all.findViewById(R.id.BlogListCanvas_Button_AddBlog).performClick();
		BlogContentCanvas add = (BlogContentCanvas) Host.next(all);
		Host.submitShows(add, R.id.BlogContentCanvas_Button_OK, R.string.Global_Toast_title_CanNotBeNull);
		AccountTest.type(add, R.id.BlogContentCanvas_EditText_Title, "Diary");
		Host.submitShows(add, R.id.BlogContentCanvas_Button_OK, R.string.Global_Toast_Content_CanNotBeNull);
		AccountTest.type(add, R.id.BlogContentCanvas_EditText_Content, "Arrived.");
		Host.submitShows(add, R.id.BlogContentCanvas_Button_OK, R.string.BlogContentCanvas_Add_Suc);
		assertTrue(add.isFinishing());
		assertEquals("bloginfo 0 Diary", Host.lastTask(add));

		Thread.sleep(5);
		// The second activity() call builds a new activity, so its blog tab is empty. The main
		// blogs tab lists both blogs, with the newer Parade notes at row 0.
		ListActivity ofActivity = (ListActivity) Host.tab(activity(), "blogs");
		ofActivity.findViewById(R.id.BlogListCanvas_Button_AddBlog).performClick();
		add = (BlogContentCanvas) Host.next(ofActivity);
		AccountTest.type(add, R.id.BlogContentCanvas_EditText_Title, "Parade notes");
		AccountTest.type(add, R.id.BlogContentCanvas_EditText_Content, "Loud.");
		add.findViewById(R.id.BlogContentCanvas_Button_OK).performClick();
		ofActivity = (ListActivity) Host.tab(activity(), "blogs");
		assertEquals(0, ofActivity.getListAdapter().getCount());

		all = (ListActivity) Host.tab(main, "blogs");
		assertEquals(2, all.getListAdapter().getCount());
		assertEquals("Parade notes", AccountTest.rowText(all, 0, R.id.Blog_list_item_title));
		assertEquals("Arrived.", AccountTest.rowText(all, 1, R.id.Blog_list_item_content));

		// Position 1 opens the older Diary blog. Updating its content records task 1 under the
		// unchanged title.
		all.getListView().performItemClick(null, 1, 1);
		BlogContentCanvas edit = (BlogContentCanvas) Host.next(all);
		assertEquals("Diary", ((TextView) edit.findViewById(R.id.BlogContentCanvas_EditText_Title)).getText().toString());
		AccountTest.type(edit, R.id.BlogContentCanvas_EditText_Content, "Arrived late.");
		Host.submitShows(edit, R.id.BlogContentCanvas_Button_OK, R.string.BlogContentCanvas_Update_Suc);
		assertEquals("bloginfo 1 Diary", Host.lastTask(edit));

		all.onContextItemSelected(Host.contextItem(R.id.BlogListCanvas_ContextMenu_Delete, 0));
		assertEquals("bloginfo 3 Diary", Host.lastTask(all));
		all.onContextItemSelected(Host.contextItem(R.id.BlogListCanvas_ContextMenu_Remove, 0));
		assertEquals(0, all.getListAdapter().getCount());
		assertEquals("bloginfo 3 Diary", Host.lastTask(all));
	}

	static File jpeg(File file) throws Exception {
		// Writes a blank 64 by 48 RGB image as a JPEG so that real image data exists at the path.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	@Test
	public void photosAreTakenPickedShownZoomedUpdatedDeletedAndRemoved() throws Exception {
		String folder = new File(Environment.getExternalStorageDirectory(), "ilohoMob/photo").getPath();
		ListActivity ofActivity = (ListActivity) Host.tab(activity(), "photos");
		// The camera intent names an output file inside the photo folder, and the test writes a
		// JPEG there. The RESULT_OK reply carries no data, after which the list holds one photo
		// and task 0 has an empty title.
		ofActivity.findViewById(R.id.PhotoListCanvas_Button_TakePhoto).performClick();
		Intent camera = shadowOf(ofActivity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(folder, taken.getParent());
		jpeg(taken);
		shadowOf(ofActivity).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ofActivity.getListAdapter().getCount());
		assertEquals("photoinfo 0 ", Host.lastTask(ofActivity));

		Thread.sleep(5);
		ListActivity all = (ListActivity) Host.tab(main, "photos");
		all.findViewById(R.id.PhotoListCanvas_Button_GetPhoto).performClick();
		Intent picker = shadowOf(all).getNextStartedActivity();
		assertEquals("image/*", picker.getType());
		File picked = jpeg(Files.createTempFile("picked", ".jpg").toFile());
		shadowOf(all).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(picked.exists());
		assertEquals(2, all.getListAdapter().getCount());

		PhotoDbAdapter photodb = new PhotoDbAdapter(all);
		photodb.open();
		// Ordering by _id and moving to the last row reads the newest photo. It has the setup's
		// GPS fix and privacy 2, the index of the dialog item clicked above.
		Cursor row = photodb.queryPhoto(null, null, null, null, null, "_id", null);
		row.moveToLast();
		assertEquals(folder, new File(row.getString(row.getColumnIndex("localurl"))).getParent());
		assertEquals("41.9,12.5", row.getString(row.getColumnIndex("location")));
		assertEquals(2, row.getInt(row.getColumnIndex("privacy")));
		// Setting sid to 42 lets the delete task below be checked for carrying that sid.
		photodb.updateSIDByRowID(row.getLong(row.getColumnIndex("_id")), 42);
		assertNotNull(((ImageView) AccountTest.row(all, 0).findViewById(R.id.Photo_list_item_icon)).getDrawable());
		assertEquals(R.drawable.icon_waiting, AccountTest.rowIcon(all, 0, R.id.Photo_list_item_status));

		// Four Big clicks must disable Big. Eight Small clicks must then disable Small and enable
		// Big again.
		all.getListView().performItemClick(null, 0, 0);
		PhotoContentCanvas photo = (PhotoContentCanvas) Host.next(all);
		assertNotNull(((ImageView) photo.findViewById(R.id.PhotoContentActivity_ImageView)).getDrawable());
		for (int i = 0; i < 4; i++)
			photo.findViewById(R.id.Photo_Content_Button_Big).performClick();
		assertFalse(photo.findViewById(R.id.Photo_Content_Button_Big).isEnabled());
		for (int i = 0; i < 8; i++)
			photo.findViewById(R.id.Photo_Content_Button_Small).performClick();
		assertFalse(photo.findViewById(R.id.Photo_Content_Button_Small).isEnabled());
		assertTrue(photo.findViewById(R.id.Photo_Content_Button_Big).isEnabled());
		AccountTest.type(photo, R.id.Photo_Content_EditText_Title, "Pisa");
		((Spinner) photo.findViewById(R.id.PhotoContent_Spinner_Privacy)).setSelection(1);
		Host.submitShows(photo, R.id.Photo_Content_Button_Update, R.string.Global_Text_Update_OK);
		assertEquals("photoinfo 1 Pisa", Host.lastTask(photo));

		// The delete task for Pisa must carry sid 42. Remove then empties the list without
		// recording another task.
		all.onContextItemSelected(Host.contextItem(R.id.PhotoListCanvas_ContextMenu_Delete, 0));
		assertEquals("photoinfo 3 Pisa", Host.lastTask(all));
		assertEquals(42, lastTaskSid(all));
		all.onContextItemSelected(Host.contextItem(R.id.PhotoListCanvas_ContextMenu_Remove, 0));
		assertEquals(0, all.getListAdapter().getCount());
		assertEquals("photoinfo 3 Pisa", Host.lastTask(all));
	}

	@Test
	public void aPhotoWithoutItsFileIsFetchedFromItsAddressOrReportedMissing() throws Exception {
		// Both rows point at a local file that is absent. Only the first is given a file URI of a
		// real JPEG through updateURLByRowID.
		PhotoDbAdapter photodb = new PhotoDbAdapter(main);
		photodb.open();
		long fetched = photodb.addPhotoByActivityID(-1, "/gone.jpg", "/gone.jpg", "1,2", 0);
		photodb.updateURLByRowID(fetched, jpeg(Files.createTempFile("served", ".jpg").toFile()).toURI().toString());
		long missing = photodb.addPhotoByActivityID(-1, "/gone.jpg", "/gone.jpg", "1,2", 0);
		photodb.close();

		// With only that URI available, the first screen's image must eventually appear.
		ImageView shown = photo(fetched).findViewById(R.id.PhotoContentActivity_ImageView);
		Host.await(() -> shown.getDrawable() != null);

		// The second screen must report the picture as not found. After the dialog is cancelled,
		// Big and Small still run and the image stays empty.
		PhotoContentCanvas photo = photo(missing);
		assertEquals(photo.getString(R.string.PhotoContentCanvas_Dialog_Picture_CanNotFind), AccountTest.message());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		photo.findViewById(R.id.Photo_Content_Button_Big).performClick();
		photo.findViewById(R.id.Photo_Content_Button_Small).performClick();
		assertEquals(null, ((ImageView) photo.findViewById(R.id.PhotoContentActivity_ImageView)).getDrawable());
	}

	/** The photo's screen, as its list opens it. */
	static PhotoContentCanvas photo(long id) {
		// The row id goes under "_id" in the intent that is handed to Host.open.
		return (PhotoContentCanvas) Host.open(new Intent(RuntimeEnvironment.getApplication(), PhotoContentCanvas.class).putExtra("_id", id));
	}

	@Test
	public void theKeysSelectARowOfAVoiceListLongerThanTheScreen() {
		// Forty rows make the voice list taller than the screen. The row that
		// Host.selectPastTheScreen returns must show its name in the orange color.
		VoiceDbAdapter voicedb = new VoiceDbAdapter(main);
		voicedb.open();
		for (int i = 0; i < 40; i++)
			voicedb.addVoiceByActivityID(-1, "/note" + i + ".amr", "1,2", 0);
		voicedb.close();
		ListActivity all = (ListActivity) Host.tab(main, "voice");
		assertEquals(all.getResources().getColor(R.drawable.orange),
				((TextView) Host.selectPastTheScreen(all).findViewById(R.id.VoiceListCanvas_TextView_Name)).getCurrentTextColor());
	}

	@Test
	public void voiceNotesAreAddedPlayedUpdatedDeletedAndRemoved() throws Exception {
		ListActivity all = (ListActivity) Host.tab(main, "voice");
		// The request asks for audio/amr. A three-byte file comes back through a MediaStoreStandIn
		// URI, dialog item 1 is chosen, and the result is one row with task 0 and an empty title.
		all.findViewById(R.id.VoiceListCanvas_Button_AddVoice).performClick();
		Intent picker = shadowOf(all).getNextStartedActivity();
		assertEquals("audio/amr", picker.getType());
		File recording = Files.createTempFile("note", ".amr").toFile();
		Files.write(recording.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(all).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.uriOf(recording)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, all.getListAdapter().getCount());
		assertEquals("voiceinfo 0 ", Host.lastTask(all));

		// Play starts ACTION_VIEW on a three-byte file in the voice folder. Once that file is
		// deleted, Play shows the cannot-find toast instead.
		AccountTest.row(all, 0).findViewById(R.id.VoiceListCanvas_ImageButton_Play).performClick();
		Intent play = shadowOf(all).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		File kept = new File(play.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ilohoMob/voice").getPath(), kept.getParent());
		assertEquals(3, kept.length());
		assertTrue(kept.delete());
		AccountTest.row(all, 0).findViewById(R.id.VoiceListCanvas_ImageButton_Play).performClick();
		assertEquals(all.getString(R.string.VoiceListCanvas_Toast_CanNotFindData), ShadowToast.getTextOfLatestToast());

		// The content screen opens at privacy position 1, the item chosen when the note was added.
		// Updating the title records task 1 as Bells.
		all.getListView().performItemClick(null, 0, 0);
		VoiceContentCanvas voice = (VoiceContentCanvas) Host.next(all);
		assertEquals(1, ((Spinner) voice.findViewById(R.id.VoiceContent_Spinner_Privacy)).getSelectedItemPosition());
		AccountTest.type(voice, R.id.VoiceContent_EditText_Title, "Bells");
		Host.submitShows(voice, R.id.VoiceContent_Button_Update, R.string.Global_Text_Update_OK);
		assertEquals("voiceinfo 1 Bells", Host.lastTask(voice));

		// Here Delete alone both records task 3 and empties the list.
		all.onContextItemSelected(Host.contextItem(R.id.VoiceListCanvas_ContextMenu_Delete, 0));
		assertEquals("voiceinfo 3 Bells", Host.lastTask(all));
		assertEquals(0, all.getListAdapter().getCount());
	}
}
