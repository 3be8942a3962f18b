/*
 * Stand-in for xUtils 2's BitmapUtils: shows an image from a URL in a view.
 * display() puts the loading image in place, fetches the URL in the
 * background (through AsyncHttpClientHelper.local, like every request of the
 * app), decodes it with BitmapFactory and sets it on the main thread: as the
 * image of an ImageView, as the background of any other view; the failed
 * image if it cannot be had. Decoded bitmaps may be kept in a memory cache;
 * there is no disk cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for (main thread only); a view reused for another URL drops the older answer. */
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private LruCache<String, Bitmap> memoryCache;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
		configMemoryCacheEnabled(true);
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		if (!enabled) {
			memoryCache = null;
		} else if (memoryCache == null) {
			memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		return this;
	}

	/** Kept for the callers; this stand-in has no disk cache. */
	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	public <T extends View> void display(T container, String url) {
		display(container, url, null);
	}

	public <T extends View> void display(final T container, final String url,
			final BitmapLoadCallBack<T> callBack) {
		if (url == null) {
			pending.remove(container);
			failed(container, url, callBack);
			return;
		}
		Bitmap cached = memoryCache == null ? null : memoryCache.get(url);
		if (cached != null) {
			pending.remove(container);
			completed(container, url, cached, callBack);
			return;
		}
		pending.put(container, url);
		setImage(container, loadingImage);
		final Bitmap.Config config = bitmapConfig;
		HttpUtils.executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url, config);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && memoryCache != null) {
							memoryCache.put(url, bitmap);
						}
						if (!url.equals(pending.get(container))) {
							return;
						}
						pending.remove(container);
						if (bitmap != null) {
							completed(container, url, bitmap, callBack);
						} else {
							failed(container, url, callBack);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url, Bitmap.Config config) {
		HttpURLConnection conn = null;
		try {
			conn = HttpUtils.open(AsyncHttpClientHelper.local(url));
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			byte[] data = HttpUtils.readBytes(conn.getInputStream());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			// Decoded at full size here, while xUtils 2 samples the image down to a maximum bitmap
			// size, by default derived from the screen.
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private <T extends View> void completed(T container, String url, Bitmap bitmap,
			BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, url, bitmap);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private <T extends View> void failed(T container, String url, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadFailed(container, url, context.getDrawable(loadFailedImage));
		} else {
			setImage(container, loadFailedImage);
		}
	}

	private static void setImage(View container, int resId) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageResource(resId);
		} else {
			container.setBackgroundResource(resId);
		}
	}
}
