/*
 * Stand-in for xUtils 2's HttpUtils: real HTTP through
 * java.net.HttpURLConnection on a background thread, the outcome handed to
 * the RequestCallBack on the main looper. Every URL first goes through
 * AsyncHttpClientHelper.local, which points the code's fixed host at the
 * local server.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final int TIMEOUT = 15000;
	private static final long PROGRESS_INTERVAL = 100;

	static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** POSTs the params form-encoded (POST is the only HttpMethod). */
	public void send(HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		// Nothing is returned here, while xUtils 2's send returns an HttpHandler through which the
		// caller can cancel the request.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(AsyncHttpClientHelper.local(url));
					byte[] body = params.toFormEncoded().getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
					int code = conn.getResponseCode();
					if (code / 100 == 2) {
						final String text = new String(readBytes(conn.getInputStream()), "UTF-8");
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(text));
							}
						});
					} else {
						String status = code + " " + conn.getResponseMessage();
						fail(callBack, new HttpException(status), status);
					}
				} catch (IOException e) {
					fail(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	public void download(final String url, final String target,
			final RequestCallBack<File> callBack) {
		// No handle comes back to cancel with, while xUtils 2's download returns an HttpHandler.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				final File file = new File(target);
				try {
					conn = open(AsyncHttpClientHelper.local(url));
					int code = conn.getResponseCode();
					if (code / 100 != 2) {
						String status = code + " " + conn.getResponseMessage();
						fail(callBack, new HttpException(status), status);
						return;
					}
					final long total = conn.getContentLength();
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long current = 0;
					long lastReport = 0;
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - lastReport >= PROGRESS_INTERVAL) {
								lastReport = now;
								loading(callBack, total, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					loading(callBack, total, current);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (IOException e) {
					file.delete();
					fail(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
