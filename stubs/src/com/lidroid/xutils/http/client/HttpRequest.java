/*
 * Stand-in for xUtils 2's HttpRequest: only its HttpMethod enum, which names
 * the method of an HttpUtils.send request (the app sends only POST).
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils 2 also has GET, PUT, DELETE.
		 */
		POST
	}
}
