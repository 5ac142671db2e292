/*
 * Displays a bundled HTML help page in a WebView that fills a LinearLayout built in code rather
 * than from a layout resource.
 */
package com.dalsanex.hideitpro.misc;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class Help extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle("Помощь");
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		WebView w = new WebView(this);
		ll.addView(w);
		// Loads the page from the app's assets folder, so it needs no network access.
		w.loadUrl("file:///android_asset/help_new.html");
		setContentView(ll);
	}
}
