/*
 * Turns an upload broadcast into a yes, no or always dialog. The extras carry a table type, an
 * action code, a title and a row id; the type and the action code are mapped to words for the
 * message. Each button records the choice in Data's static flags, and the no button also deletes
 * the queued task from UploadDbAdapter.
 */
package com.evlelia.iloho.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.database.UserDbAdapter;

public class GlobalReceiver extends BroadcastReceiver {

	/**
	 * Activities register this receiver in onResume with an IntentFilter for this action.
	 */
	public static final String B_TAG="ILOHO_ASK_ISUPLOAD";
	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle= intent.getExtras();
		String type= bundle.getString("type");
		int action=bundle.getInt("action");
		String title=bundle.getString("title");
		final long id=bundle.getLong("rowid");

		String stype=null;
		// An unlisted type leaves stype null, which the message then shows as the text null; the
		// same holds for saction below with codes other than 0, 1 and 3.
		if(type.equals("activiyinfo"))
			stype="Activity";
		else if(type.equals("bloginfo"))
			stype="Blog";
		else if(type.equals("carinfo"))
			stype="Car";
		else if(type.equals("eventerinfo"))
			stype="Eventer";
		else if(type.equals("flightinfo"))
			stype="Flight";
		else if(type.equals("hotalinfo"))
			stype="Hotal";
		else if(type.equals("insuranceinfo"))
			stype="Insurance";
		else if(type.equals("photoinfo"))
			stype="Photo";
		else if(type.equals("todoinfo"))
			stype="Todo";
		else if(type.equals("tripinfo"))
			stype="Trip";
		else if(type.equals("voiceinfo"))
			stype="Voice";
		
		String saction=null;
		if(action==0)
			saction="Add";
		else if(action==3)
			saction="Delete";
		else if(action==1)
			saction="upload";
		
		// The message joins the IsUploadThisTask string with the action, type and title words; the
		// dialog is cancelable, so dismissing it with back runs none of the handlers and changes
		// no Data flag.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
				.setMessage(
						context.getResources().getString(
								R.string.Global_Alert_IsUploadThisTask)+saction+" this "+stype+":"+title+"?")
				.setCancelable(true)
				.setNegativeButton(R.string.Global_Dialog_No,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UploadDbAdapter uploaddb=new UploadDbAdapter(context);
								uploaddb.open();
								// Removes the queued task whose id arrived as rowid.
								uploaddb.deleteTask(id);
								uploaddb.close();
								Data.isShowingUploadAlert=false;
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.Global_Dialog_Yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Data.isSureToUploadTask = true;
								Data.isShowingUploadAlert=false;
								dialog.cancel();
							}
						})
				.setNeutralButton(R.string.Global_Dialog_Alawys_Allowed,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UserDbAdapter userdb=new UserDbAdapter(context);
								userdb.open();
								// Stores auto-upload as 1 both in the user table and in
								// Data.IS_UPLOAD_AUTO, the same pair GlobalSetCanvas writes from
								// its upload spinner.
								userdb.updateUserIsUploadAuto(1);
								userdb.close();
								Data.IS_UPLOAD_AUTO=1;
								Data.isShowingUploadAlert=false;
								dialog.cancel();
							}
						}).show();
	}

}
