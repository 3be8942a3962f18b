/*
 * Stand-in for xUtils 2's RequestParams: the name/value pairs of a request,
 * sent by HttpUtils form-encoded (UTF-8).
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Body parameters only, unlike xUtils 2's query-string, header and file parameters.
 */
public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** The parameters as application/x-www-form-urlencoded text (UTF-8). */
	public String toFormEncoded() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] param : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
				if (param[1] != null) {
					sb.append(URLEncoder.encode(param[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		return sb.toString();
	}
}
