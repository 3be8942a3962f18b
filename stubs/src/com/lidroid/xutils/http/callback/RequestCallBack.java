/*
 * Stand-in for xUtils 2's RequestCallBack: receives the outcome of an
 * HttpUtils request on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * xUtils 2's RequestCallBack also has onStart and onCancelled.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** Progress of a transfer: bytes done out of total (-1 if unknown). */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
