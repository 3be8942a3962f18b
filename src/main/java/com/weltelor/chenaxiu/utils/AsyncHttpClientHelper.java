package com.weltelor.chenaxiu.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求（POST 表单），所有请求共用一个 AsyncHttpClient
 */
public class AsyncHttpClientHelper {

	/** 代码里写死的服务器地址，203.0.113.1 是其中几处的笔误 */
	private static final String[] HOSTS = { "http://203.0.113.10/", "http://203.0.113.1/" };

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, ResponseHandler handler) {
		client.post(local(url), params, handler);
	}

	/**
	 * 把写死的服务器地址换成设置 base_url（系统属性，默认 http://127.0.0.1:8080/）
	 */
	public static String local(String url) {
		String base = System.getProperty("base_url", "http://127.0.0.1:8080/");
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		for (String host : HOSTS) {
			if (url.startsWith(host)) {
				return base + url.substring(host.length());
			}
		}
		return url;
	}
}
