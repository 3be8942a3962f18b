/*
 * Sends every form POST through one shared AsyncHttpClient and rewrites the built-in server base
 * to a configurable one. The client override gives each request its own context, and local decides
 * the final URL before sending.
 */
package com.weltelor.chenaxiu.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求（POST 表单），所有请求共用一个 AsyncHttpClient
 */
public class AsyncHttpClientHelper {

	private static AsyncHttpClient client = new AsyncHttpClient() {
		// 每个请求用自己的 HttpContext（共用的那个保存着最后一个请求的连接，并发时会拿到别的请求已释放的连接）
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// Wraps the shared context in a new BasicHttpContext with it as parent, so each
			// request writes its own attributes while defaults are still read through the parent.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	public static void post(String url, RequestParams params, ResponseHandler handler) {
		// Every call goes through local, so only URLs starting with URLs.BASE_URL are redirected;
		// others are sent unchanged.
		client.post(local(url), params, handler);
	}

	/**
	 * 把代码里写死的服务器地址 URLs.BASE_URL 换成设置 base_url（系统属性，默认 http://127.0.0.1:8080/）
	 */
	public static String local(String url) {
		// Read on each call, so a changed system property takes effect on the next request.
		String base = System.getProperty("base_url", "http://127.0.0.1:8080/");
		if (url.startsWith(URLs.BASE_URL)) {
			// Keeps the path after the built-in base; for example BASE_URL plus user/login becomes
			// base_url plus user/login. The property must end with a slash, as the default does,
			// because none is added here.
			return base + url.substring(URLs.BASE_URL.length());
		}
		return url;
	}
}
