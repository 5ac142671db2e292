package com.dalsanex.hideitpro;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static map shared by all callers and threads, so synchronized; keys are the ids in Vault.images,
 * values are the decoded bitmaps.
 */
public class VaultCache {

	public static Map<Integer, Bitmap> cacheMap = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	public static boolean shouldRun = true;
	
	public static void addToCache(final Resources res){
		shouldRun = true;
		new Thread() {
			@Override
			public void run() {
				// Filling is skipped once any entry exists, so clearCache must run before a
				// refill; one filling thread at a time, so a second call finds the map filled.
				synchronized (VaultCache.class) {
					if (cacheMap.size()==0) {
						int size= Vault.images.length;
						for (int i=0; i<size; i++) {
							// Checked per image, so stopCaching stops further decoding; images already
							// decoded stay cached.
							if (shouldRun) {
								cacheMap.put(Vault.images[i],
										BitmapFactory.decodeResource(res, Vault.images[i]));
							}
						}
					}
				}
			}
		}.start();
	}
	
	public static void stopCaching(){
		shouldRun=false;
	}
	
	public static void clearCache(){
		cacheMap.clear();
	}
}
