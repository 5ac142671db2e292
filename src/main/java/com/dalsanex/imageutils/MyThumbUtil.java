package com.dalsanex.imageutils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnail helpers. None recycles the bitmap it is given; a null bitmap gives null.
 */
public class MyThumbUtil {
	private static final float CORNER_RADIUS = 12f;

	/** The media store's thumbnail of image or video id; kind is a MediaStore thumbnail kind. */
	public static Bitmap getThumbnail(ContentResolver cr, long id, int kind,
			BitmapFactory.Options options, boolean isVideo) {
		if (isVideo)
			return MediaStore.Video.Thumbnails.getThumbnail(cr, id, kind, options);
		return MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, options);
	}

	/** The bitmap's centre, cropped to the w:h shape and scaled to exactly w x h. */
	public static Bitmap getThumbnail(Bitmap source, int w, int h) {
		if (source == null)
			return null;
		return ThumbnailUtils.extractThumbnail(source, w, h);
	}

	/** A copy with rounded corners; the corners are transparent. */
	public static Bitmap getRoundedCornerBitmap(Bitmap source) {
		if (source == null)
			return null;
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(new RectF(rect), CORNER_RADIUS, CORNER_RADIUS, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return out;
	}

	/** The bitmap turned by rotate degrees, then its centre cropped square and scaled to size. */
	public static Bitmap getSquareThumbnail(Bitmap source, int size, int rotate) {
		if (source == null)
			return null;
		Bitmap turned = source;
		if (rotate % 360 != 0) {
			Matrix m = new Matrix();
			m.postRotate(rotate);
			turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
		}
		Bitmap thumb = ThumbnailUtils.extractThumbnail(turned, size, size);
		if (turned != source && turned != thumb)
			turned.recycle();
		return thumb;
	}
}
