/*
 * Stand-in for xUtils 2's HttpHandler: the handle HttpUtils returns for a
 * request running in the background. The app keeps no use of it.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
