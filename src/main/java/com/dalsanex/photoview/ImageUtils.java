package com.dalsanex.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.dalsanex.imageutils.ThumbnailUtil;

import java.io.File;

/**
 * Decodes the vault's pictures for the pager: by content (the names end .bin/.dll/.dat), down-sampled
 * to the screen, turned by a stored rotation.
 */
public class ImageUtils {

	private static ImageUtils instance;
	private final int maxSide;

	private ImageUtils(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxSide = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 480);
	}

	public static synchronized ImageUtils getInstance(Context context) {
		if (instance == null)
			instance = new ImageUtils(context.getApplicationContext());
		return instance;
	}

	/**
	 * The picture at path, no side much larger than the screen's longer side, turned clockwise by
	 * rotation degrees; null when the file is missing or no picture.
	 */
	public Bitmap createLocalBitmap(String path, int rotation) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		if (!new File(path).isFile())
			return null;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		int sample = ThumbnailUtil.sampleFor(Math.max(o.outWidth, o.outHeight), maxSide);
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap b;
		try {
			b = BitmapFactory.decodeFile(path, o);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (b == null || rotation % 360 == 0)
			return b;
		Matrix m = new Matrix();
		m.postRotate(rotation);
		Bitmap turned = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		if (turned != b)
			b.recycle();
		return turned;
	}
}
