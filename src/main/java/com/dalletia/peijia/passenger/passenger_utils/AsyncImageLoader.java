/*
 * One shared instance owns a byte-bounded bitmap cache and three download threads; a miss queues a
 * download whose result fills the cache before the callback sees it, so later calls for that url
 * hit the cache.
 */
package com.dalletia.peijia.passenger.passenger_utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by url off the main thread and keeps them in a memory cache. loadDrawable returns
 * a cached image at once, or null and later hands the image to the callback on the main thread.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private static AsyncImageLoader instance;

	/**
	 * The limit is in bytes because sizeOf returns each bitmap's byte count; 8 * 1024 * 1024 is
	 * 8,388,608, so eight 500x500 ARGB_8888 bitmaps of 1,000,000 bytes fit and a ninth evicts the
	 * least recently used.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	private AsyncImageLoader() {
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		// An empty or null url returns null with no download and no callback.
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		Bitmap cached = cache.get(imageUrl);
		if (cached != null) {
			return new BitmapDrawable(Resources.getSystem(), cached);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageUrl);
				// On a failed download the callback is never invoked, so the caller gets no second
				// answer.
				if (bitmap == null) {
					return;
				}
				cache.put(imageUrl, bitmap);
				// Posts to the main looper so the callback may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoaded(new BitmapDrawable(Resources.getSystem(), bitmap), imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	private static Bitmap download(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status but 200 yields null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("AsyncImageLoader", "image not loaded: " + imageUrl + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
