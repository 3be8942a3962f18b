/*
 * Shows the user agreement, bundled as an HTML asset, in a WebView with JavaScript enabled,
 * built-in zoom off and no wide viewport. The title bar's back image closes the screen.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户协议
 */
@ContentView(R.layout.activity_userprotocol_layout)
public class UserProtocolActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@ViewInject(R.id.webview_user_protocol)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title.setText("用户协议");
		left_image.setVisibility(View.VISIBLE);

		WebSettings wSet = webview.getSettings();
		// JavaScript is turned on for the asset page before loadUrl is called.
		wSet.setJavaScriptEnabled(true);
		webview.loadUrl("file:///android_asset/user_protocol.htm");
		wSet.setBuiltInZoomControls(false);
		wSet.setUseWideViewPort(false);
	}

	// 返回
	@OnClick(R.id.left_image)
	public void back(View v) {
		// Closing returns to whichever screen opened the agreement.
		finish();
	}
}
