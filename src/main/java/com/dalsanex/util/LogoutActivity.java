package com.dalsanex.util;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the newer screens: sets prefs and r, and shows toasts and errors.
 */
public class LogoutActivity extends FragmentActivity {
	protected PrefManager prefs;
	protected Resources r;
	private Toast t;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		prefs = new PrefManager(this);
		r = getResources();
	}

	/** One Toast is reused, so messages replace each other instead of queueing. */
	public void showToast(String text) {
		if (t == null) t = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		t.cancel();
		t.setText(text);
		t.show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showError(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/** The platform action bar; null under a theme without one. */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
