/*
 * Base callback for AsyncHttpClientHelper requests: it decodes the body as UTF-8 text for the
 * subclass's onSuccess, shows a server-error Toast on failure, and on finish closes the loading
 * dialog of BaseActivity or BaseFragmentActivity.
 */
package com.weltelor.chenaxiu.utils;

import android.content.Context;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.base.BaseFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.Charset;

/**
 * 网络请求回调：成功时把返回内容按 UTF-8 交给 onSuccess(String)，失败时提示服务器错误，
 * 请求结束后关闭页面的加载框
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {

	private Context context;

	public ResponseHandler(Context context) {
		this.context = context;
	}

	public abstract void onSuccess(String response);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body becomes the empty string, so subclasses always receive non-null text.
		onSuccess(responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8")));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Subclasses that override this must call super to keep the Toast, as CaptureActivity
		// does; GpsService does not.
		Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Only these two base activities have a loading dialog to close; any other context, such
		// as a Service, is skipped.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).dismissLoadingDialog();
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).dismissLoadingDialog();
		}
	}
}
