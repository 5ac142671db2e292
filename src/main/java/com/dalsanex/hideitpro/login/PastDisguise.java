/*
 * Opens PinLogin when the stored lock type is "pin" and PasswordLogin otherwise, then finishes at
 * once so that no screen of its own stays behind.
 */
package com.dalsanex.hideitpro.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsanex.util.PrefManager;

public class PastDisguise extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		goPastDisguise();
		finish();
	}

	private void goPastDisguise() {
		PrefManager prefs = new PrefManager(this);
		Class<?> activity;
		if (prefs.getLockType().equals("pin")) {
			activity = PinLogin.class;
		} else {
			activity = PasswordLogin.class;
		}
		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}

}
