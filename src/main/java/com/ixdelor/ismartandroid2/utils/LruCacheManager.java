package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps, keyed by what they were decoded from.
 * <p>
 * Key forms: "&lt;source&gt;", "&lt;source&gt;,&lt;width&gt;" or
 * "&lt;source&gt;,&lt;width&gt;,&lt;height&gt;". A source that is a decimal number
 * ("2130837927") is a drawable resource id; any other source is a file path. With a width (and
 * height) the bitmap is scaled down to fit that box, keeping its aspect ratio; it is never scaled
 * up. A miss decodes the source and caches it; a source that cannot be decoded gives null and
 * caches nothing.
 */
public class LruCacheManager {

	private static final String TAG = "LruCacheManager";

	private static LruCacheManager instance;

	private final Context mContext;
	private final LruCache<String, Bitmap> mCache;

	private LruCacheManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mCache = new LruCache<String, Bitmap>(Math.max(1024, maxKb / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized LruCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new LruCacheManager(context);
		}
		return instance;
	}

	/** The cached bitmap for key, decoding and caching it on a miss; null when undecodable. */
	public Bitmap get(String key) {
		if (key == null || key.length() == 0) {
			return null;
		}
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		bitmap = decode(key);
		if (bitmap != null) {
			mCache.put(key, bitmap);
		}
		return bitmap;
	}

	/** Puts an already decoded bitmap under key. */
	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	/**
	 * Drops key and every sized variant of the same source ("path", "path,120", "path,120,80"),
	 * so the next get reads the file again.
	 */
	public void remove(String key) {
		if (key == null) {
			return;
		}
		String source = parse(key).source;
		for (String k : mCache.snapshot().keySet()) {
			if (k.equals(key) || parse(k).source.equals(source)) {
				mCache.remove(k);
			}
		}
	}

	public void clear() {
		mCache.evictAll();
	}

	private Bitmap decode(String key) {
		Key k = parse(key);
		Bitmap bitmap;
		if (isResourceId(k.source)) {
			bitmap = decodeResource(Integer.parseInt(k.source));
		} else {
			bitmap = decodeFile(k.source, k.width, k.height);
		}
		if (bitmap == null) {
			GLog.w(TAG, "cannot decode " + key);
			return null;
		}
		return scaleDown(bitmap, k.width, k.height);
	}

	private Bitmap decodeResource(int id) {
		Resources res = mContext.getResources();
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(res, id);
			if (bitmap != null) {
				return bitmap;
			}
			// Not a bitmap file (e.g. a shape or selector): draw the drawable instead.
			Drawable d = res.getDrawable(id, mContext.getTheme());
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
				return ((BitmapDrawable) d).getBitmap();
			}
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 1;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 1;
			Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
			return out;
		} catch (Resources.NotFoundException e) {
			GLog.w(TAG, "no drawable " + id);
			return null;
		}
	}

	private static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (width > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0) {
				return null;
			}
			int sample = 1;
			int h = height > 0 ? height : width;
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	private static Bitmap scaleDown(Bitmap bitmap, int width, int height) {
		if (width <= 0) {
			return bitmap;
		}
		float scale = (float) width / bitmap.getWidth();
		if (height > 0) {
			scale = Math.min(scale, (float) height / bitmap.getHeight());
		}
		if (scale >= 1f) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private static boolean isResourceId(String s) {
		return NumberUtil.isNumber(s) && s.length() <= 10;
	}

	private static Key parse(String key) {
		Key k = new Key();
		String[] parts = key.split(",");
		int n = parts.length;
		// Trailing numeric parts (at most two) are the size, the rest is the source.
		int sizeParts = 0;
		while (sizeParts < 2 && n - sizeParts > 1 && NumberUtil.isNumber(parts[n - 1 - sizeParts].trim())) {
			sizeParts++;
		}
		StringBuilder src = new StringBuilder();
		for (int i = 0; i < n - sizeParts; i++) {
			if (i > 0) {
				src.append(',');
			}
			src.append(parts[i]);
		}
		k.source = src.toString();
		if (sizeParts >= 1) {
			k.width = Integer.parseInt(parts[n - sizeParts].trim());
		}
		if (sizeParts == 2) {
			k.height = Integer.parseInt(parts[n - 1].trim());
		}
		return k;
	}

	private static class Key {
		String source;
		int width;
		int height;
	}
}
