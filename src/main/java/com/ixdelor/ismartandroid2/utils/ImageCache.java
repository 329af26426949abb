package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Sampled bitmaps for room pictures, kept in the shared {@link LruCacheManager} under
 * "&lt;path&gt;,&lt;width&gt;,&lt;height&gt;". A path may also be a drawable resource id in
 * decimal ("2130837927").
 */
public class ImageCache {

	private static ImageCache instance;

	private final LruCacheManager mCache;

	private ImageCache(Context context) {
		mCache = LruCacheManager.getInstance(context);
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	/** The picture scaled to fit width x height, from the cache or decoded now; null if none. */
	public Bitmap getSampleBitmapByPath(String path, int width, int height) {
		return mCache.get(key(path, width, height));
	}

	/**
	 * (Re)loads the picture at path into the cache, replacing what an earlier version of the
	 * same file left there, and returns it.
	 */
	public Bitmap addBitmapToCache(String path, int width, int height) {
		mCache.remove(path);
		return mCache.get(key(path, width, height));
	}

	private static String key(String path, int width, int height) {
		return path + "," + width + "," + height;
	}
}
