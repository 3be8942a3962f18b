package com.weltelor.chenaxiu.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求（POST 表单），所有请求共用一个 AsyncHttpClient
 */
public class AsyncHttpClientHelper {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, ResponseHandler handler) {
		client.post(local(url), params, handler);
	}

	/**
	 * 把代码里写死的服务器地址 URLs.BASE_URL 换成设置 base_url（系统属性，默认 http://127.0.0.1:8080/）
	 */
	public static String local(String url) {
		String base = System.getProperty("base_url", "http://127.0.0.1:8080/");
		if (url.startsWith(URLs.BASE_URL)) {
			return base + url.substring(URLs.BASE_URL.length());
		}
		return url;
	}
}
