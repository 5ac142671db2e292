package com.dalsanex.hideitpro;

import android.app.Application;

import com.dalsanex.hideitpro.picture.MemoryCache;

/**
 * Cleanup resources on application level
 */
public class MyApplication extends Application {
    /**
     * Cleanup cache if phone is running low on memory
     */
    @Override
    public void onLowMemory() {
        // Static call, so one clear covers every screen using this cache.
        MemoryCache.clear();
    }
}
