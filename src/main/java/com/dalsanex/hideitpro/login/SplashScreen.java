/*
 * Starts the Disguise activity and finishes at once, so the splash leaves no entry in the back
 * stack.
 */
package com.dalsanex.hideitpro.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dalsanex.hideitpro.disguise.Disguise;

public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		// The no-title feature has to be requested before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		Intent intent = new Intent(this,Disguise.class);
		startActivity(intent);
		finish();
	}
}
