/*
 * Sends one POST through a newly created xUtils HttpUtils and reports the result to the given
 * callback.
 */
package com.weltelor.chenaxiu.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * xUtils 网络请求（POST）
 */
public class HttpRequst {

	public static void sendPost(Context context, String url, RequestCallBack<String> callBack, RequestParams params) {
		// A new HttpUtils per call, so no client settings are shared between requests; context is
		// not used here.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}
}
