package com.dalsanex.imageutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class ThumbnailUtil {

	/**
	 * The inSampleSize for decoding a picture whose bounds are in options, so that its shorter
	 * side stays at least minSideLength and it holds at most maxNumOfPixels pixels (-1 leaves
	 * either out; the pixel bound wins). A power of two up to 8, else a multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initial;
		if (upper < lower || minSideLength == -1)
			initial = lower;
		else
			initial = upper;
		if (initial < 1)
			initial = 1;
		if (initial > 8)
			return (initial + 7) / 8 * 8;
		int rounded = 1;
		while (rounded < initial)
			rounded <<= 1;
		return rounded;
	}

	/**
	 * A frame of the video, as android.media.ThumbnailUtils.createVideoThumbnail gives it; null
	 * when none can be had. The platform now takes only MediaStore's MINI_KIND and MICRO_KIND;
	 * any other kind (older platforms gave the whole frame) is asked for as MINI_KIND.
	 */
	public static Bitmap createVideoThumbnail(String filePath, int kind) {
		if (kind != MediaStore.Images.Thumbnails.MICRO_KIND)
			kind = MediaStore.Images.Thumbnails.MINI_KIND;
		return ThumbnailUtils.createVideoThumbnail(filePath, kind);
	}

	/** The largest power of two that still leaves side at least target once divided by it. */
	public static int sampleFor(int side, int target) {
		int sample = 1;
		while (side / (sample * 2) >= target)
			sample *= 2;
		return sample;
	}
}
