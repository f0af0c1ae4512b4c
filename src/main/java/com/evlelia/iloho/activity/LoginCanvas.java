/*
 * Handles sign-in for stored and new accounts. On create it fills the login-name box from the
 * local user table and applies the current user's remembered-password and auto-login flags, which
 * may start a login at once. Each login runs doLogin on a worker thread behind a progress dialog.
 * With a network, doLogin resolves the server once through getServer, posts the credentials in
 * loginbyNet, and dealLoginResponse reads the XML reply; without a network it checks the
 * credentials against the local table. A successful login saves the user through login_suc, copies
 * name, password and per-user settings into the shared Data fields, and replaces this screen with
 * the main tabs.
 */
package com.evlelia.iloho.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.evlelia.iloho.activity.mainTab.MainTabCanvas;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.UserDbAdapter;
import com.evlelia.iloho.net.MyHttp;
import com.evlelia.iloho.net.Request;
import com.evlelia.iloho.test.Test;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity - Login Canvas.
 * Used to sign in, sign up and pick up the account which has sign in before.  
 * 
 */
public class LoginCanvas extends Activity implements AdListener {
	private static final String TAG = "LoginCanvas";
	
	private Button button_login;
	private Button button_register;

	private AutoCompleteTextView edit_loginname;
	private EditText edit_password;

	private CheckBox checkbox_isAutoLogin;
	private CheckBox checkbox_isRememberPassword;
	// login progressDialog
	private ProgressDialog loginDialog = null;

	private UserDbAdapter userdb = null; // to operate Usersdb
	/**
	 * Rows from getAllUsername, read here by column: 0 name, 1 password, 2 remember-password flag,
	 * 3 auto-login flag, 4 current-user flag, where a flag is set when it equals "1".
	 */
	String usersInfo[][] = null; //to save users info

	private GlobalReceiver gr = null;
	/**
	 * Kept as a field so the dialog that dealLoginResponse posts to the UI thread can read the
	 * message parsed on the worker thread.
	 */
	private String message = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		// findItems must run first because loadData and action use the widgets it looks up.
		findItems();
		loadData();
		action();
	}
	
	protected void onResume(){
		super.onResume();
		// Registered here and removed in onPause, so the receiver only gets broadcasts while this
		// screen is in the foreground.
		IntentFilter mFilter = new IntentFilter(GlobalReceiver.B_TAG);
		gr = new GlobalReceiver();
		registerReceiver(gr, mFilter);
	}
	
	protected void onPause(){
		super.onPause();
		unregisterReceiver(gr);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in loadData, which the login worker also uses for checkUser
		// and addUser.
		userdb.close();
		Log.v(TAG, "onDestroy is done");
	}

	private void loadData() {
		userdb = new UserDbAdapter(this);
		userdb.open();
		// A null result leaves the form empty and skips the listeners and the auto-login below.
		usersInfo = userdb.getAllUsername();
		
		if (usersInfo != null) {
			String[] names = new String[usersInfo.length]; // username
			// The loop keeps the last row whose column 4 is "1"; e.g. flags "0","1","1" give index
			// 2, and with no such row index 0 is used.
			int indexEffect = 0;
			for (int i = 0; i < names.length; i++) {
				names[i] = usersInfo[i][0];
				if (usersInfo[i][4].equals("1"))
					indexEffect = i;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, names);
			edit_loginname.setAdapter(adapter);
			edit_loginname.setText(usersInfo[indexEffect][0]); // the effect username
			// change the checkbox
			edit_loginname
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Finds the row whose name equals the chosen dropdown entry, then
							// copies that row's flags into the checkboxes.
							int i = 0;
							for (; i < usersInfo.length; i++) {
								if (usersInfo[i][0].equals(((CheckedTextView) arg1).getText().toString()))
									break;
							}
							checkbox_isAutoLogin.setChecked(usersInfo[i][3].equals("1")); // already auto-login
							checkbox_isRememberPassword.setChecked(usersInfo[i][2].equals("1"));
							if (checkbox_isRememberPassword.isChecked()) {
								// The stored password is filled in only when remember is set;
								// otherwise the password box keeps its current text.
								edit_password.setText(usersInfo[i][1]);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			// change the checkbox
			edit_loginname.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Same lookup as onItemSelected, for a tap on a dropdown entry rather than a
					// selection change.
					int i = 0;
					for (; i < usersInfo.length; i++) {
						if (usersInfo[i][0].equals(((CheckedTextView) arg1)
								.getText().toString()))
							break;
					}
					checkbox_isAutoLogin.setChecked(usersInfo[i][3].equals("1")); // already auto-login
					checkbox_isRememberPassword.setChecked(usersInfo[i][2].equals("1"));
					if (checkbox_isRememberPassword.isChecked())
						edit_password.setText(usersInfo[i][1]);
				}
			});
			edit_loginname.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning false leaves the editor action to the widget's default handling.
					return false;
				}

			});
			// apply the settings of the effect user
			checkbox_isAutoLogin.setChecked(usersInfo[indexEffect][3].equals("1")); // already auto-login
			checkbox_isRememberPassword.setChecked(usersInfo[indexEffect][2].equals("1"));
			// These lines apply the current user's flags at start-up, before any dropdown choice.
			if (checkbox_isRememberPassword.isChecked())
				edit_password.setText(usersInfo[indexEffect][1]);
			// auto login
			if (checkbox_isAutoLogin.isChecked()) {
				// Auto-login skips checkNull. The dialog is assigned before the thread starts
				// because doLogin dismisses it when it ends.
				loginDialog = ProgressDialog.show(LoginCanvas.this,
						getString(R.string.LoginCanvas_Dialog_Login_Title),
						getString(R.string.LoginCanvas_Dialog_Login_Content),
						true);
				new Thread() {
					public void run() {
						doLogin();
					}
				}.start();
			}
		}
}
	private void findItems() {
		button_login = (Button) findViewById(R.id.Login_button_login);
		button_register = (Button) findViewById(R.id.Login_button_register);
		
		edit_loginname = (AutoCompleteTextView) findViewById(R.id.Login_edittext_loginname);
		edit_password = (EditText) findViewById(R.id.Login_edittext_password);
		checkbox_isAutoLogin = (CheckBox) findViewById(R.id.Login_checkbox_auto_login);
		checkbox_isRememberPassword = (CheckBox) findViewById(R.id.Login_checkbox_remember_password);
		// This activity receives the ad events and toggles the ad view's visibility in the
		// callbacks below.
		AdView ad = (AdView) findViewById(R.id.ad);
		ad.setAdListener(this);
	}
	
	private void action() {
		button_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// checkNull shows its own toast for an empty field, and nothing else happens in
				// that case.
				if (checkNull()) {// check if null
					// Shown on the UI thread before the worker starts, because doLogin dismisses
					// it at the end of every path.
					loginDialog = ProgressDialog.show(LoginCanvas.this,
							getString(R.string.LoginCanvas_Dialog_Login_Title),
							getString(R.string.LoginCanvas_Dialog_Login_Content),
							true);
					new Thread() {
						public void run() {
							doLogin();
						}
					}.start();
				}
			}
		});
		
		button_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Registration needs the network. This screen finishes on leaving, which is why
				// RegisterCanvas's back key starts a new LoginCanvas.
				if (Test.isNetworkAvailable(LoginCanvas.this)){
					startActivity(new Intent(LoginCanvas.this, RegisterCanvas.class));
					finish();
				}
				else {
					Toast.makeText(LoginCanvas.this, R.string.LoginCanvas_Toast_Register_Offline_CanNotRegister, Toast.LENGTH_LONG).show();
				}
			}
		});		
	}
	
	/**
	 * Check either login name or password can't not be null.
	 * @return true when login info is ok, or false when fail
	 */
	private boolean checkNull() {
		// The name is checked first, so with both fields empty only the name toast appears.
		if (!(edit_loginname.getText().toString() == null) && !edit_loginname.getText().toString().equals("")) {
			if (!(edit_password.getText().toString() == null) && !edit_password.getText().toString().equals("")) {
				return true;
			} else {
				Toast.makeText(this, R.string.LoginCanvas_Toast_Password_CanNotBeNull, Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(this, R.string.LoginCanvas_Toast_LoginName_CanNotBeNull, Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	private boolean getServer(){
		
		// The Data.isHaveGetServer flag is shared with RegisterCanvas, so once either screen has
		// fetched the server name, the request is not sent again.
		if (Data.isHaveGetServer)
			return true;
		
    	String nLableText = "servername";
    	try {
    		KXmlParser parser = MyHttp.getResponse(Request.requestServerName());
    		if(parser!=null) {
    		while(parser.getEventType()!=KXmlParser.END_DOCUMENT){
    			if(parser.getEventType() == KXmlParser.START_TAG){
    				String endName = parser.getName();
    				// For each element, this scans forward to its matching end tag, looking for a
    				// servername start tag inside it; the first one found ends the method.
    				while(!(parser.getEventType()==KXmlParser.END_TAG&&parser.getName().equals(endName))){
    					if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals(nLableText)) {
    						String servername =parser.nextText();
    						// An empty server name returns false without setting anything. Any
    						// other value becomes the request server and is marked as fetched.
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
    		// A failed request or parse falls through to false, which doLogin reports as a server
    		// connection failure.
    		e.printStackTrace();
    	}
    	return false;
	}
	
	private void doLogin() {
		// Runs on the worker thread, so each toast and dialog is posted with runOnUiThread.
		if (Test.isNetworkAvailable(LoginCanvas.this)) {
			if (getServer()) {
				loginbyNet();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginCanvas.this, R.string.Global_Toast_CanNotConnectServer, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			// The session is marked offline before the local check, whether or not that check
			// succeeds.
			Data.isOffLine = true;
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(LoginCanvas.this,R.string.LoginCanvas_Toast_OffLine, Toast.LENGTH_LONG).show();
				}
			});
			// Offline login succeeds only for a name and password that the local user table
			// accepts.
			if (userdb.checkUser(edit_loginname.getText().toString(), edit_password.getText().toString())) {
				login_suc();
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(LoginCanvas.this)
								.setMessage(R.string.LoginCanvas_AlertDialog_Login_Offline_flase)
								.setCancelable(true)
								.setPositiveButton(R.string.Global_Dialog_Yes,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										}).show();
					}
				});
			}
		}	
		// Reached on every path, including after login_suc has started the main tabs and finished
		// this activity.
		loginDialog.dismiss();
	}
	
    private void loginbyNet() {
    	try {
    		KXmlParser parser = MyHttp.getResponse(Request.requestLogin(
    				edit_loginname.getText().toString(), edit_password.getText().toString()));
    		if(parser!=null)
    		while(parser.getEventType()!=KXmlParser.END_DOCUMENT){
    			// The first start tag is normally the root element. dealLoginResponse reads up to
    			// its end tag, so one call usually handles the whole reply.
    			if(parser.getEventType() == KXmlParser.START_TAG){
	    			dealLoginResponse(parser, parser.getName());
    			}
    			parser.next();
    		}
	   	} catch (Exception e) {
	    		// Network errors, malformed XML, and a non-numeric status or adshow value thrown
	    		// from dealLoginResponse all end here as a connection toast.
	    		e.printStackTrace();
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				Toast.makeText(LoginCanvas.this, R.string.Global_Toast_CanNotConnectServer, Toast.LENGTH_SHORT).show();
	    			}
	    		});
	   	}
	}
    
	private void dealLoginResponse(KXmlParser parser, String endName) throws XmlPullParserException, IOException{
		
		// Status defaults to 0, so a reply without a status element takes the failure branch and
		// shows whatever the message field holds.
		int status = 0;
		while(!(parser.getEventType()==KXmlParser.END_TAG&&parser.getName().equals(endName))){
			if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals("status")) {
				status = Integer.parseInt(parser.nextText());
				Log.v(TAG, "status==" + status);
			} else if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals("message")) {
				message = parser.nextText();
				Log.v(TAG, "message==" + message);
			} else if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals("token")) {
				// The token and ad flag go straight into the shared Data fields, whatever status
				// the reply carries.
				Data.nowLoginUserToken = parser.nextText();
				Log.v(TAG, "token received");
			} else if(parser.getEventType()==KXmlParser.START_TAG && parser.getName().equals("adshow")) {
				// Any non-zero adshow value, e.g. 2, turns ads on; 0 turns them off.
				Data.adShow = Integer.parseInt(parser.nextText())!=0;				
			}
			parser.next();
		}
		// Status 0 shows the server's message and 1 completes the login. Any other value shows
		// nothing beyond the progress dialog, which doLogin dismisses.
		if (status==0) {
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(LoginCanvas.this)
					.setMessage(message).setCancelable(true)
    				.setPositiveButton(R.string.Global_Dialog_Yes, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    					}
    					}).show();
				}
			});
		}
		else if (status == 1){
			login_suc();
		}
		
	}
	
	/**
	 * If login is successfully, then start up the mainTabActivity
	 */
	private void login_suc(){
		// Saves the user with the current checkbox states as 1/0 flags and a null last argument;
		// the row is then read back by name for its per-user settings.
		userdb.addUser(edit_loginname.getText().toString(),
				edit_password.getText().toString(),
				(checkbox_isRememberPassword.isChecked() ? 1 : 0),
				(checkbox_isAutoLogin.isChecked() ? 1 : 0),
				null);
		Data.nowLoginUserName = edit_loginname.getText().toString();			
		Data.nowLoginUserPassword = edit_password.getText().toString();
		// sqlEscapeString wraps the name in quotes and doubles inner quotes, e.g. a'b becomes
		// 'a''b', so the name cannot break the selection.
		Cursor tCursor = userdb.queryUser(null, "username=" + DatabaseUtils.sqlEscapeString(Data.nowLoginUserName), null, null, null, null, null);
		tCursor.moveToFirst();
		//初始化IS_UPLOAD_AUTO
		Data.IS_UPLOAD_AUTO = tCursor.getInt(tCursor.getColumnIndex("isuploadauto"));
		Data.DATE_SYTLE = tCursor.getInt(tCursor.getColumnIndex("style"));
    	tCursor.close();
		startActivity(new Intent(LoginCanvas.this, MainTabCanvas.class));
		// finish removes this screen, so back from the main tabs does not return to the login
		// form.
		finish();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the currently selected menu XML resource.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login_menu, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.LoginCanvas_Menu_About:
			startActivity(new Intent(this, GlobalAboutCanvas.class));
			return true;

		case R.id.LoginCanvas_Menu_Help:
			startActivity(new Intent(this, GlobalHelpCanvas.class));
			return true;
		}
		// Items other than About and Help are left to other handlers.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.admob.android.ads.AdListener#onFailedToReceiveAd(com.admob.android.ads.AdView)
	 */
	@Override
	public void onFailedToReceiveAd(AdView adView) {
		// INVISIBLE rather than GONE, so the layout keeps the space the ad occupies.
		adView.setVisibility(View.INVISIBLE);
		Log.v(TAG, "onFailedToReceiveAd");
	}

	/* (non-Javadoc)
	 * @see com.admob.android.ads.AdListener#onFailedToReceiveRefreshedAd(com.admob.android.ads.AdView)
	 */
	@Override
	public void onFailedToReceiveRefreshedAd(AdView arg0) {
		// A failed refresh leaves the current ad and its visibility as they were.
		Log.v(TAG, "onFailedToReceiveRefreshedAd");
	}

	/* (non-Javadoc)
	 * @see com.admob.android.ads.AdListener#onReceiveAd(com.admob.android.ads.AdView)
	 */
	@Override
	public void onReceiveAd(AdView adView) {
		// Shown again in case an earlier failure hid the view.
		adView.setVisibility(View.VISIBLE);
		Log.v(TAG, "onReceiveAd");
	}

	/* (non-Javadoc)
	 * @see com.admob.android.ads.AdListener#onReceiveRefreshedAd(com.admob.android.ads.AdView)
	 */
	@Override
	public void onReceiveRefreshedAd(AdView adView) {
		adView.setVisibility(View.VISIBLE);
		Log.v(TAG, "onReceiveRefreshedAd");
	}
}
