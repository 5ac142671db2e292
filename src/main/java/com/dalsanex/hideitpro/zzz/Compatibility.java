/*
 * Probes the platform once at class load and records in two static flags whether pointer counts
 * and thumbnail utilities exist.
 */
package com.dalsanex.hideitpro.zzz;

import android.util.Log;

public class Compatibility {
    public static boolean supportsPinchZoom = false;
    public static boolean supportsVideoThumbs = false;

    static {
        initCompatibility();
    }

    private static void initCompatibility() {
        try {
            // Check if pinch zoom is supported
            Class.forName("android.view.MotionEvent")
                    .getMethod("getPointerCount");
            // Both probes share one try, so a missing getPointerCount skips the thumbnail check
            // and leaves both flags false.
            supportsPinchZoom = true;
            Log.i("Anuj", "Pinch Zoom Supported");

            // Check if Thumbnails are Supported
            Class.forName("android.media.ThumbnailUtils");
            Log.i("Anuj", "Thumbnail Supported");
            supportsVideoThumbs = true;
        } catch (NoSuchMethodException nsme) {
            Log.i("Anuj", "No Such Method");
        } catch (SecurityException se) {
            Log.i("Anuj", "Security error");
        } catch (ClassNotFoundException nsme) {
            Log.i("Anuj", "No Such Class");
        }


    }
}
