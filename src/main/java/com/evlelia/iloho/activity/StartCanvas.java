/*
 * Sets the logo layout, then at once starts LoginCanvas and calls finish(), so this launch screen
 * leaves the back stack and Back from login does not return to it.
 */
package com.evlelia.iloho.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class StartCanvas extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logo);
        
        startActivity(new Intent(this,LoginCanvas.class));
        finish();
	}
}
