/*
 * Returns a Bitmap for a file path by choosing a helper class based on the device's API level.
 */
package com.dalsanex.imageutils;

import android.graphics.Bitmap;
import android.os.Build;

import com.temp.froyo.Froyo;
import com.temp.gingerbread.Gingy;

public class Retriever {
	public Retriever() {		
	}
	public Bitmap getBitmap(String filepath){
		// Level 10 or newer uses Gingy; anything older falls back to Froyo.
		if(Build.VERSION.SDK_INT >= 10) {
		    return new Gingy().g10(filepath);
		}
		else {
			return new Froyo().l10(filepath);
		}		
	}
}
