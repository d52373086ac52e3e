/*
 * Holds downloaded bitmaps in one process-wide LRU cache, keyed by image URL and shared through
 * static methods.
 */
package com.ralriro.virtualblock;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache extends Application {
	@Override
	public void onCreate() {
		
	}

	@Override  
	public void onTerminate() {  
	}
	
	public static Bitmap getImage(String key) {
		return cache.get(key);
	}
	
	public static void setImage(String key, Bitmap image) {
		if ( null != image ) cache.put(key, image);
	}
	
	public static void clearCache() {
		cache = new LruCache<String, Bitmap>(cacheSize);
	}
	
	/**
	 * The support LruCache counts entries by default, so this keeps up to 512 bitmaps whatever
	 * their size.
	 */
	static final int cacheSize = 512;
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize); 
}
