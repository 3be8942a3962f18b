/*
 * Stand-in for xUtils 2's BitmapLoadCallBack: given to
 * BitmapUtils.display(container, url, callBack), it receives the loaded
 * bitmap (or the failure) on the main thread instead of the default handling.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class BitmapLoadCallBack<T extends View> {

	/**
	 * xUtils 2's onLoadCompleted also receives the display config and load source.
	 */
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap);

	public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);
}
