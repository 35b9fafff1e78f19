/*
 * Loads asset pictures for image views. A cached drawable is returned at once; otherwise the
 * picture is decoded on one background thread and posted to a ThumbnailTarget on the main thread.
 * A single process-wide instance, created by the first getInstance call, owns the executor, the
 * handler and the LRU cache, so every caller shares the decoded bitmaps.
 */
package com.valnenia.Wallpaperhd;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes pictures from the app's assets off the main thread and keeps the decoded drawables in a
 * memory cache. Deliveries reach their targets on the main thread.
 */
public final class BitmapLoader {
	private static BitmapLoader instance;

	private final AssetManager assets;
	private final Resources resources;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single worker thread, so decodes run one at a time in the order they were requested.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final LruCache<String, BitmapDrawable> cache =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					return value.getBitmap().getByteCount();
				}
			};

	private BitmapLoader(Context context) {
		assets = context.getAssets();
		resources = context.getResources();
	}

	public static synchronized BitmapLoader getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the long-lived singleton holds no reference to a
			// screen.
			instance = new BitmapLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the drawable at once when it is cached. Otherwise returns null and hands the drawable
	 * to the target once it is decoded; an asset that can't be read is not delivered.
	 */
	public BitmapDrawable loadDrawable(final String assetPath, final ThumbnailTarget target) {
		// Misses are not merged: two requests for the same uncached path decode it twice, and both
		// targets are called.
		BitmapDrawable cached = cache.get(assetPath);
		if (cached != null) {
			return cached;
		}

		executor.execute(new Runnable() {
			public void run() {
				try (InputStream inputStream = assets.open(assetPath)) {
					final BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(inputStream));
					// decodeStream gives null for data it cannot decode; such a picture is neither
					// cached nor delivered.
					if (drawable.getBitmap() == null) {
						return;
					}
					cache.put(assetPath, drawable);
					// Delivery is posted to the main looper because the target changes views.
					mainHandler.post(new Runnable() {
						public void run() {
							target.onDrawableLoaded(drawable);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
