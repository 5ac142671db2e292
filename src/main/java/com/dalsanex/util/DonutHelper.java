package com.dalsanex.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Calls that exist only after Donut (API 4), kept apart so older systems never load them.
 */
public class DonutHelper {

	/** Whether the device can make calls, so it has a phone dialpad. */
	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
}
