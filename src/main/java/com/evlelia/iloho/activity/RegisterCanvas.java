/*
 * Collects a new account's user ID plus an e-mail address and a password, each typed twice, and
 * checks them locally before sending them with the device's last known position. On submit, a
 * worker thread behind a progress dialog resolves the server once through getServer, sends the
 * request in registerByNet, and reads the XML reply in dealRegisterResponse. A status of 1 stores
 * the account in the local user table, fills the shared Data login fields and opens the main tabs;
 * any other status shows the server's message.
 */
package com.evlelia.iloho.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlelia.iloho.activity.mainTab.MainTabCanvas;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.UserDbAdapter;
import com.evlelia.iloho.net.MyHttp;
import com.evlelia.iloho.net.Request;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterCanvas extends Activity {
	private static final String TAG = "RegisterCanvas";

	EditText edittext_userid, edittext_email, edittext_email_again, edittext_password, edittext_password_again;
	Button button_submit;
	
	private UserDbAdapter userdb;
	/**
	 * Created on the first call to getMyLocation and reused afterwards.
	 */
	private LocationManager manager;
	private ProgressDialog dialog = null;
	private GlobalReceiver gr = null;
	
	/**
	 * Kept as a field so the dialog posted to the UI thread can read the message parsed on the
	 * worker.
	 */
	String message = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		// Opened before the views are bound and closed in onDestroy; dealRegisterResponse writes
		// the new user through it.
		userdb = new UserDbAdapter(this);
		userdb.open();
		findView();
		action();
	}

	protected void onResume(){
		super.onResume();
		// Registered here and removed in onPause, so the two calls stay paired across the
		// foreground period.
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		registerReceiver(gr, mFilter);
	}
	
	protected void onPause(){
		super.onPause();
		unregisterReceiver(gr);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// LoginCanvas finishes itself when it opens this screen, so back starts a fresh
		// LoginCanvas instead of only closing this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, LoginCanvas.class));
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}	
	
	protected void onDestroy() {
		super.onDestroy();
		userdb.close();
	}
	
	/**
	 * Find view items from layout xml, and link them to the instances.
	 */
	private void findView() {
		edittext_userid = (EditText) findViewById(R.id.Register_edittext_userid);
		edittext_email = (EditText) findViewById(R.id.Register_edittext_email_address);
		edittext_email_again = (EditText) findViewById(R.id.Register_edittext_confirm_email);
		edittext_password = (EditText) findViewById(R.id.Register_edittext_password);
		edittext_password_again = (EditText) findViewById(R.id.Register_edittext_confirm_password);
		button_submit = (Button) findViewById(R.id.Register_button_submit);
	}
	
	private void action() {
		button_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "button_submit in");
				// checkNull toasts the first problem it finds, and in that case nothing is sent.
				if (checkNull()) {
					// Shown before the worker starts; the worker dismisses it once registration
					// ends, whatever the outcome.
					dialog = ProgressDialog.show(RegisterCanvas.this,
							getString(R.string.LoginCanvas_Dialog_Login_Title),
							getString(R.string.LoginCanvas_Dialog_Login_Content),
							true);
					new Thread() {
						public void run() {
							if (getServer()){
								registerByNet();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(RegisterCanvas.this, R.string.Global_Toast_CanNotConnectServer, Toast.LENGTH_SHORT).show();
									}
								});
							}
								
							// Runs after registerByNet returns, even when a successful
							// registration has already finished this activity.
							dialog.dismiss();
						}
					}.start();
				}
			}
		});
	}
	
	private boolean getServer(){
		// Uses the same flag as LoginCanvas, so a server name fetched on either screen is reused
		// here.
		if (Data.isHaveGetServer)
			return true;
		
    	String nLableText = "servername";
    	try {
    		KXmlParser parser = MyHttp.getResponse(Request.requestServerName());
    		if(parser!=null) {
    		while(parser.getEventType()!=KXmlParser.END_DOCUMENT){
    			if(parser.getEventType() == KXmlParser.START_TAG){
    				String endName = parser.getName();
    				while(!(parser.getEventType()==KXmlParser.END_TAG&&parser.getName().equals(endName))){
    					if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals(nLableText)) {
    						String servername =parser.nextText();
    						// An empty server name makes getServer return false, and the submit
    						// ends with a connection toast.
    						if (servername!=null && servername.equals(""))
	    						return false;
    						else {
    							Request.setServer(servername);
    							Data.isHaveGetServer = true;
    							return true;
    						}
    					}
    					parser.next();
    				}
    			}
    			parser.next();
    		}
    		return true;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
	}
	
	private void registerByNet(){
		try {
			// with no location fix the user registers without a position
			String location = getMyLocation();
			// The position is split at its first comma; e.g. "31.2,121.5" gives "31.2" and
			// "121.5". The text form of a Double never contains a comma, so the split is
			// unambiguous.
			KXmlParser parser = MyHttp.getResponse(Request.requestRegister(
				edittext_userid.getText().toString(),
				edittext_email.getText().toString(),
				edittext_password.getText().toString(),
				location == null ? "" : location.substring(0,location.indexOf(",")),
				location == null ? "" : location.substring(location.indexOf(",")+1)));
			if(parser!=null)
				while(parser.getEventType()!=KXmlParser.END_DOCUMENT){
					// As in login, the root element's start tag makes one dealRegisterResponse
					// call read the whole reply.
					if(parser.getEventType() == KXmlParser.START_TAG){
						dealRegisterResponse(parser, parser.getName());
						}
					parser.next();
				}
		} catch (Exception e) {
			// Any failure, including a non-numeric status or adshow value thrown from the response
			// handler, becomes a connection toast.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(RegisterCanvas.this, R.string.Global_Toast_CanNotConnectServer, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void dealRegisterResponse(KXmlParser parser, String endName) throws XmlPullParserException, IOException{
		
		// Status defaults to 0, so a reply without a status element takes the failure branch.
		int status = 0;
		while(!(parser.getEventType()==KXmlParser.END_TAG&&parser.getName().equals(endName))){
			if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals("status")) {
				status = Integer.parseInt(parser.nextText());
			} else if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals("message")) {
				message = parser.nextText();
			} else if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals("token")) {
				Data.nowLoginUserToken = parser.nextText();
			} else if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals("adshow")) {
				Data.adShow = Integer.parseInt(parser.nextText())!=0;				
			}
			parser.next();
		}
		// Unlike login, every status other than 1 shows the server's message.
		if (status!=1) {
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(RegisterCanvas.this)
					.setMessage(message).setCancelable(true)
    				.setPositiveButton(R.string.Global_Dialog_Yes, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    					}
    					}).show();
				}
			});
		}
		else if (status == 1) {
			// Stores the new account with remember-password and auto-login both off, together with
			// the token parsed from this reply.
			userdb.addUser(edittext_userid.getText().toString(),
					edittext_password.getText().toString(), 0, 0, Data.nowLoginUserToken);
			Data.nowLoginUserName = edittext_userid.getText().toString();
			Data.nowLoginUserPassword = edittext_password.getText().toString();
			// The shared login name and password are set before the main tabs start, as
			// LoginCanvas.login_suc does.
			startActivity(new Intent(RegisterCanvas.this, MainTabCanvas.class));
			finish();
		}
	}
	
	private String getMyLocation() {
		if (manager == null)
			manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// An empty Criteria with enabledOnly set to true lets getBestProvider pick any enabled
		// provider, or return null when none is enabled.
		Criteria criteria = new Criteria();
		String provider = manager.getBestProvider(criteria, true);
		// Only the cached last fix is used and no new request is made, so a device without one
		// registers with empty coordinates.
		Location location = provider == null ? null : manager.getLastKnownLocation(provider);
		if (location != null) {
			String pos = location.getLatitude() + "," + location.getLongitude();
			Log.v("Register", "location:::" + pos);
			return pos;
		} else
			return null;
	}	

	private boolean checkNull() {
		// Fields are checked in form order and only the first empty one is reported; the match and
		// length checks run only once all five are filled.
		if (!(edittext_userid.getText().toString() == null) && !edittext_userid.getText().toString().equals("")) {
			if (!(edittext_email.getText().toString() == null) && !edittext_email.getText().toString().equals("")) {
				if (!(edittext_email_again.getText().toString() == null) && !edittext_email_again.getText().toString().equals("")) {
					if (!(edittext_password.getText().toString() == null) && !edittext_password.getText().toString().equals("")) {
						
						if (!(edittext_password_again.getText().toString() == null) && !edittext_password_again.getText().toString().equals("")) {
							// Checks run in order: e-mails equal, passwords equal, then an ID of
							// at least 6 characters; e.g. "abc12" (5) is rejected while "abc123"
							// passes.
							if (!(edittext_email.getText().toString().equals(edittext_email_again.getText().toString()))) {
								Toast.makeText(this, R.string.RegisterCanvas_Toast_Email_MustBeTheSame, Toast.LENGTH_SHORT).show();
								return false;
							}
							else if(!(edittext_password.getText().toString().equals(edittext_password_again.getText().toString()))) {
								Toast.makeText(this, R.string.RegisterCanvas_Toast_Password_MustBeTheSame, Toast.LENGTH_SHORT).show();
								return false;
							}
							else if(!(edittext_userid.getText().toString().length() >= 6)) {
								Toast.makeText(this, R.string.RegisterCanvas_Toast_UserID_TooShot, Toast.LENGTH_SHORT).show();
								return false;
							}
							return true;
						} else {
							Toast.makeText(this, R.string.RegisterCanvas_Toast_Password_Again_CanNotBeNull, Toast.LENGTH_SHORT).show();
							return false;
						}
					} else {
						Toast.makeText(this, R.string.RegisterCanvas_Toast_Password_CanNotBeNull, Toast.LENGTH_SHORT).show();
						return false;
					}
				} else {
					Toast.makeText(this, R.string.RegisterCanvas_Toast_Email_Again_CanNotBeNull, Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				Toast.makeText(this, R.string.RegisterCanvas_Toast_Email_CanNotBeNull, Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(this, R.string.RegisterCanvas_Toast_UserId_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
