/*
 * Checks at class load that the video thumbnail API exists and wraps MediaStore's micro-size
 * thumbnail lookup.
 */
package com.dalsanex.hideitpro.zzz;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

public class ThumbnailCompatibility {

    public static Boolean isThumbnailCompatible = false;

    static {
        try {
            // A missing class is rethrown, so initialization fails rather than leaving the flag
            // false.
            Class.forName("android.provider.MediaStore$Video$Thumbnails");
            ThumbnailCompatibility.isThumbnailCompatible = true;
        } catch (ClassNotFoundException e) {
            Log.i("Anuj", "Class Not Found");
            throw new RuntimeException(e);
        }
    }

    public static void checkCompatible() {

    }

    public ThumbnailCompatibility() {


    }

    private MediaStore.Video.Thumbnails myThumbs;

    public Bitmap getThumbnail(ContentResolver cr, long origId) {
        // Returns the micro-kind thumbnail for the video row with id origId.
        return MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
    }


}
