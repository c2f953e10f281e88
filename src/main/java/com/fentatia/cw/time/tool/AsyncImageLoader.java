/*
 * Loads a Drawable from a URL without blocking the caller. A cached drawable is returned at once.
 * Otherwise null is returned, a new thread downloads the image, and the callback later receives it
 * on the main thread. A download that fails or decodes to null never calls back.
 */
package com.fentatia.cw.time.tool;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：已缓存的直接返回，否则在后台线程加载，完成后在主线程回调
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the system reclaim cached images under memory pressure; a cleared entry
	 * is simply loaded again.
	 */
	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public static Drawable loadDrawable(final String url, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> reference = imageCache.get(url);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		// The handler is bound to the main looper, so the callback can touch views whatever thread
		// called loadDrawable.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream stream = new URL(url).openStream();
					final Drawable drawable = Drawable.createFromStream(stream, "src");
					stream.close();
					if (drawable == null) {
						return;
					}
					synchronized (imageCache) {
						// The cache is filled before the callback, so a later call for the same
						// URL returns the image directly.
						imageCache.put(url, new SoftReference<Drawable>(drawable));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}
}
