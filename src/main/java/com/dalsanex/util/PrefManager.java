package com.dalsanex.util;

import android.content.Context;

/**
 * The newer screens' settings: every mySnippets accessor under the same keys and defaults, plus the
 * disguise's long-press time and the hidden-icon switch.
 */
public class PrefManager extends mySnippets {

	public PrefManager(Context context) {
		super(context);
	}

	/** Milliseconds to hold the disguise's logo, as text (Settings' "longPressTime"). */
	public String getLongPressTime(){
		return prefManager.getString("longPressTime", "1000");
	}

	public boolean hideAppIcon(){
		return prefManager.getBoolean("hideAppIcon", false);
	}

	public void setHideAppIcon(boolean hide){
		prefManager.edit().putBoolean("hideAppIcon", hide).commit();
	}
}
