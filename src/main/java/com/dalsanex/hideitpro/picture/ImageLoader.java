package com.dalsanex.hideitpro.picture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dalsanex.hideitpro.filemanager.ThumbUtils;
import com.dalsanex.imageutils.ThumbnailUtil;

import java.io.File;

/**
 * Shows pictures from files in list and grid rows. A bitmap is decoded down-scaled on a
 * background thread and kept in MemoryCache under the exact path it was asked for. Each view is
 * tagged with the path it last asked for, so a recycled row never gets an older request's
 * picture.
 */
public class ImageLoader {
	private final boolean fullImages;
	private final int size;

	public ImageLoader(Context context) {
		this(context, false);
	}

	/**
	 * fullImages: the paths are whole pictures (the file manager's rows) rather than ready
	 * thumbnails; they are shown as small square icons.
	 */
	public ImageLoader(Context context, boolean fullImages) {
		this.fullImages = fullImages;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (fullImages)
			size = (int) (64 * dm.density);
		else
			size = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels) / 2);
		if (MemoryCache.cache == null)
			new MemoryCache();
	}

	public void DisplayImage(String path, Activity activity, ImageView imageView) {
		DisplayImage(path, activity, imageView, 0);
	}

	/** placeholder: a drawable shown while loading and when there is no picture; 0 for none. */
	public void DisplayImage(String path, Activity activity, ImageView imageView, int placeholder) {
		imageView.setTag(path);
		Bitmap bitmap = MemoryCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		showPlaceholder(imageView, placeholder);
		if (path != null)
			new LoadTask(path, imageView, placeholder).execute();
	}

	private void showPlaceholder(ImageView imageView, int placeholder) {
		if (placeholder != 0)
			imageView.setImageResource(placeholder);
		else
			imageView.setImageBitmap(null);
	}

	private Bitmap decode(String path) {
		if (fullImages)
			return ThumbUtils.getSquareThumbnail(path, size);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int sample = ThumbnailUtil.sampleFor(Math.max(opts.outWidth, opts.outHeight), size);
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String path;
		private final ImageView imageView;
		private final int placeholder;

		LoadTask(String path, ImageView imageView, int placeholder) {
			this.path = path;
			this.imageView = imageView;
			this.placeholder = placeholder;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The view was given another path meanwhile: no need to decode this one.
			if (!path.equals(imageView.getTag()))
				return null;
			// A missing file (its thumbnail may still be being written) is not cached, so the
			// next display tries again.
			if (!new File(path).isFile())
				return null;
			Bitmap b = decode(path);
			MemoryCache.put(path, b);
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (!path.equals(imageView.getTag()))
				return;
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				showPlaceholder(imageView, placeholder);
		}
	}
}
