/*
 * Wraps one process-wide xUtils BitmapUtils that loads images into views, percent-encoding the
 * last path segment of a url before loading it. getBitmapUtils must be called first, because it
 * builds the shared BitmapUtils and the singleton, and every display method reads that static
 * field.
 */
package com.weltelor.chenaxiu.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.weltelor.chenaxiu.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.net.URLEncoder;

public class BitmapHelp {

	private static BitmapHelp instance;
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	/**
	 * @param appContext
	 *            don't use this for activity or view
	 * @param isMemoryCache
	 * @param isDiskCache
	 * @return if bitmapUtils is null,reCreate bitmapUtils again
	 */
	@SuppressWarnings("deprecation")
	public static BitmapHelp getBitmapUtils(Context appContext,
			boolean isMemoryCache, boolean isDiskCache) {
		// Configuration runs only while the field is null, so the cache flags passed on any later
		// call are ignored.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_image);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_image);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

			bitmapUtils.configMemoryCacheEnabled(isMemoryCache);
			bitmapUtils.configDiskCacheEnabled(isDiskCache);
		}
		if (instance == null) {
			instance = new BitmapHelp();
		}
		return instance;
	}

	public <T extends View> void display(T container, String url) {
		try {
			// Example: a url ending in "/my pic.jpg" gives the segment "my pic.jpg", which encodes
			// to "my+pic.jpg" and then to "my%20pic.jpg"; rejoining with "/" restores the earlier
			// segments, empty ones included.
			String[] arr = url.split("/");
			String encodeName=arr[arr.length-1];
			// A segment that already contains "%" is taken as encoded and passed on unchanged.
			if (!encodeName.contains("%")) {
				if(encodeName.contains("!w")){
					// Only the part before "!w" is encoded, so "a b.jpg!w200" becomes
					// "a%20b.jpg!w200".
					String[] s = encodeName.split("!w");
					encodeName = URLEncoder.encode(s[0], "UTF-8").replace("+", "%20") + "!w"+s[1];
					
					Log.e("encode", encodeName);
				}else
					encodeName = URLEncoder.encode(encodeName, "UTF-8").replace("+", "%20");

				arr[arr.length - 1] = encodeName;
				String encodeUrl = "";
				for (int i = 0; i < arr.length - 1; i++) {
					encodeUrl = encodeUrl + arr[i] + "/";
				}
				encodeUrl = encodeUrl + encodeName;

				bitmapUtils.display(container, encodeUrl);
			} else
				bitmapUtils.display(container, url);

		} catch (Exception e) {
			// Any exception, such as a segment ending in "!w" that leaves no s[1], falls back to
			// loading the raw url.
			e.printStackTrace();
			bitmapUtils.display(container, url);
		}

	}
	
	public <T extends View> void displayNoUrlencode(T container, String url) {
				bitmapUtils.display(container, url);
	}

	public <T extends View> void display(T container, String url,
			BitmapLoadCallBack<T> callBack) {
		bitmapUtils.display(container, url, callBack);
	}
}
