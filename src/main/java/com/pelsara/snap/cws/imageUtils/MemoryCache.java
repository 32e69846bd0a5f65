package com.pelsara.snap.cws.imageUtils;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.collection.LruCache;

/**
 * Process-wide bitmap cache keyed by string. The Uri overloads use the Uri's string form, so a Uri
 * and its toString() reach the same entry.
 */
public class MemoryCache {

    private static MemoryCache instance = null;

    // wrap LruCache to make it a singleton
    private LruCache<String,Bitmap> lru = null;

    private MemoryCache() {

        // calculate available memory from runtime and dedicate 1/8th of the
        // available memory to this cache
        int max = (int)(Runtime.getRuntime().maxMemory()/1024);
        // Sizes are in KB: a 256 MB heap limit gives max 262144, so the cache holds 32768 KB of
        // bitmaps.
        int cacheSize = max / 8;

        // instantiate the LruCache with a sizeof method to figure out the
        // size based on the bitmap in KB
        lru = new LruCache<String,Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Must use the same unit as the capacity above. A bitmap under 1 KB counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public Bitmap get(String key) { return lru.get(key); }
    public Bitmap get(Uri key) { return lru.get(key.toString()); }
    public void put(String key, Bitmap value) { lru.put(key,value); }
    public void put(Uri key, Bitmap value) { lru.put(key.toString(),value); }
    public void remove(String key) { lru.remove(key); }
    public void remove(Uri key) { lru.remove(key.toString()); }
    public int size() { return lru.size(); }
    public void evictAll() { lru.evictAll(); }
}
