/*
 * Stand-in for xUtils 2's ResponseInfo: what a successful request gives its
 * RequestCallBack (the body as a String, or the downloaded File).
 */
package com.lidroid.xutils.http;

/**
 * xUtils 2's ResponseInfo also carries statusCode and headers.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
