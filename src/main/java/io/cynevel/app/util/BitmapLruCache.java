/*
 * Bitmap memory cache for Volley's ImageLoader, built on an LRU cache whose entries are measured
 * in bytes. A bitmap's cost is its row bytes times its height, so maxSize is a byte budget. The
 * Context constructor sizes that budget from the display: 1080x1920 pixels at 4 bytes is 8,294,400
 * bytes per screen, 24,883,200 in total.
 */
package io.cynevel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	public BitmapLruCache(Context ctx) {
		this(calculateCacheSize(ctx));
	}

	// Returns a cache size equal to approximately three screens worth of images.
	public static int calculateCacheSize(Context ctx) {
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		final int screenBytes = displayMetrics.widthPixels *
			displayMetrics.heightPixels *
			4; // 4 bytes per pixel

		final int SCREENS = 3;
		return screenBytes * SCREENS;
	}

	@Override
	public Bitmap getBitmap(String key) {
		return get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		put(key, bitmap);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return bitmapSize(key, value);
	}

	protected int bitmapSize(String key, Bitmap value) {
		// getRowBytes already includes bytes per pixel and any row padding, so this is the pixel
		// buffer size.
		return value.getRowBytes() * value.getHeight();
	}
}
