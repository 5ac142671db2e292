package com.dalsanex.hideitpro.objects;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the hide-apps lists show it.
 */
public class Apps {

	public String title;
	public String packageName;
	public Drawable icon;
}
