/*
 * Shows a screen with a visible back arrow and a WebView that loads one fixed promotional page
 * with JavaScript enabled. Tapping the back arrow closes the screen.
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

@ContentView(R.layout.activity_banner1_layout)
public class Banner1Activity extends BaseActivity {

	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.webViewbanner1)
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This runs after super.onCreate because it uses the @ViewInject fields.
		initview();
	}

	public void initview(){
		
		title.setText("车哪修");
		left_image.setVisibility(View.VISIBLE);
		// JavaScript is switched on before loadUrl so the page's scripts run on the first load.
		WebSettings wSet=webview.getSettings();
		wSet.setJavaScriptEnabled(true);
		webview.loadUrl("http://www.promo.example/proms/150907/ratingProm.html");

		// Pinch-zoom controls are off, and the page is laid out at the view's own width instead of
		// a wide viewport.
		wSet.setBuiltInZoomControls(false);
		wSet.setUseWideViewPort(false);
	}
	
	@OnClick(R.id.left_image)
	public void back(View view){
		finish();
	}
}
