package com.dalsanex.hideitpro.picture;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one bitmap cache, shared by every screen through static members. Bitmaps are kept
 * under the key they were put with (mostly the file's full path), up to an eighth of the VM's
 * memory; the least recently used ones go first. softCache holds bitmaps the VM may take back.
 */
public class MemoryCache {
	public static LruCache<String, Bitmap> cache;
	public static Map<String, SoftReference<Bitmap>> softCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public MemoryCache() {
		map();
	}

	private static synchronized LruCache<String, Bitmap> map() {
		if (cache == null) {
			int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
			cache = new LruCache<String, Bitmap>(max) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		return cache;
	}

	public static Bitmap get(String key) {
		if (key == null)
			return null;
		Bitmap b = map().get(key);
		// A bitmap recycled by its user is of no use any more.
		if (b != null && b.isRecycled()) {
			map().remove(key);
			return null;
		}
		return b;
	}

	/** A null key or bitmap is not stored. */
	public static void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null)
			map().put(key, bitmap);
	}

	/** Takes the entry out and hands back its bitmap (null when there was none). */
	public static Bitmap removeEntry(String key) {
		if (key == null)
			return null;
		softCache.remove(key);
		return map().remove(key);
	}

	public static void clear() {
		map().evictAll();
		softCache.clear();
	}
}
