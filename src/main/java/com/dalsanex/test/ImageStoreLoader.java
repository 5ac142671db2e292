/*
 * Loads grid thumbnails off the UI thread. DisplayImage records which GalleryImage each ImageView
 * should show and uses a bitmap from the shared static MemoryCache if there is one. Otherwise it
 * pushes a request onto a stack and starts the single worker thread the first time. The worker
 * pops the newest request, builds the bitmap in getBitmap, caches it, and posts it to the UI
 * thread only if the view is still mapped to that same image object. The view map and the request
 * stack each have their own lock and are shared by the caller's thread and the worker.
 */
package com.dalsanex.test;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.dalsanex.hideitpro.filemanager.ThumbUtils;
import com.dalsanex.hideitpro.picture.MemoryCache;
import com.dalsanex.imageutils.MyThumbUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageStoreLoader {

	private ContentResolver cr;

	/**
	 * Weak keys let discarded views be collected. The value is the last image requested for that
	 * view, so the worker can drop results that belong to an image the view no longer shows.
	 */
	private Map<ImageView, GalleryImage> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, GalleryImage>());
	PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * A Thread can be started only once, so queuePhoto starts this worker only while it is still
	 * in the NEW state. stopThread ends it.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();

	/**
	 * The new MemoryCache instance is discarded; only its construction matters. With this
	 * constructor cr stays null, and getBitmap passes it on as it is.
	 */
	public ImageStoreLoader(Context context) {
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		if (MemoryCache.cache == null)
			new MemoryCache();
	}

	public ImageStoreLoader(Context context, ContentResolver cr) {
		if (MemoryCache.cache == null)
			new MemoryCache();

		this.cr = cr;
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}

	public void DisplayImage(final GalleryImage image, final Activity activity,
			ImageView imageView) {
		// The mapping is recorded before anything else, so a result already in flight for this
		// view's previous image fails the worker's check.
		imageViews.put(imageView, image);
		Bitmap bitmap = MemoryCache.get(image.id);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else {
			Log.i("ThumbLoader", "queuing photo");
			queuePhoto(image, activity, imageView);
			// Clearing the view keeps a recycled view from showing its old image until the worker
			// posts the new one.
			imageView.setImageBitmap(null);
		}
	}

	private void queuePhoto(GalleryImage image, Activity activity,
			ImageView imageView) {
		// Drops this view's earlier pending requests, so only its newest image is loaded.
		photosQueue.Clean(imageView);
		PhotoToLoad p = new PhotoToLoad(image, imageView);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			// Wakes the worker if it is waiting in run on this same monitor.
			photosQueue.photosToLoad.notifyAll();
		}

		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	/**
	 * Tries the cache first, then the media store thumbnail for the numeric id. A non-numeric id
	 * makes parseLong throw, and the catch handles it. For pictures only, it then decodes a
	 * 128-pixel square thumbnail from the file. A video with no store thumbnail returns null.
	 */
	private Bitmap getBitmap(GalleryImage img) {
		Bitmap bitmap = MemoryCache.get(img.id);
		if (bitmap == null) {
			Bitmap b = null;
			try {
				Log.i("ThumbLoader", "getting thumbnail");
				b = MyThumbUtil.getThumbnail(cr, Long.parseLong(img.id), MediaStore.Images.Thumbnails.MINI_KIND, null,img.isVideo);
				if(b!=null){
					Log.i("ThumbLoader", "got thumbnail");
					bitmap=b;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// fall back to decoding the file itself (pictures only)
			if (b == null)
				if(!img.isVideo)
				try {
					Log.i("ThumbLoader", "decoding file"+img.filePath);
					bitmap = ThumbUtils.getSquareThumbnail(img.filePath, 128);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}

	private class PhotoToLoad {
		public GalleryImage image;
		public ImageView imageView;

		public PhotoToLoad(GalleryImage u, ImageView i) {
			image = u;
			imageView = i;
		}
	}

	/**
	 * Waits while the stack is empty, then takes the most recently pushed request because the
	 * queue is a stack, not a FIFO. An interrupt during wait ends the loop through the catch;
	 * otherwise the interrupt is checked after each item.
	 */
	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					synchronized (photosQueue.photosToLoad) {
						// Checked under the lock that queuePhoto pushes and notifies under, so no
						// wakeup falls between the check and the wait.
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							// Clean may have emptied the stack since the check above.
							if (photosQueue.photosToLoad.size() == 0)
								continue;
							photoToLoad = photosQueue.photosToLoad.pop();
						}
						Bitmap bmp = getBitmap(photoToLoad.image);
						MemoryCache.put(photoToLoad.image.id, bmp);
						GalleryImage tag = imageViews
								.get(photoToLoad.imageView);
						// only display if the view still shows this image
						if (tag != null && tag.equals(photoToLoad.image)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp,
									photoToLoad.imageView);
							// Reaching the UI thread through the view's context requires the views
							// to be inflated from an Activity context, or the cast fails.
							Activity a = (Activity) photoToLoad.imageView
									.getContext();
							a.runOnUiThread(bd);
						}
					}
					// interrupted() also clears the flag. This catches a stopThread call that came
					// while a bitmap was loading.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		public void Clean(ImageView image) {
			// j advances only when nothing was removed, so adjacent matches are all dropped. Views
			// are matched by identity. The worker pops under the same lock.
			synchronized (photosToLoad) {
				for (int j = 0; j < photosToLoad.size();) {
					if (photosToLoad.get(j).imageView == image)
						photosToLoad.remove(j);
					else
						++j;
				}
			}
		}
	}

	/**
	 * Runs on the UI thread. A null bitmap leaves the view as DisplayImage left it, which is
	 * cleared.
	 */
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		public void run() {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * MemoryCache is static, so this clears cached thumbnails for every loader.
	 */
	public void clearCache() {
		MemoryCache.clear();
	}
}
