/*
 * Shows the help page bundled in the app's assets inside a WebView and turns the title bar's right
 * button into a link to the feedback screen.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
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
 * @ClassName: HelpActivity
 * @Description: 帮助界面
 *
 */
@ContentView(R.layout.activity_help_layout)
public class HelpActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.webview_help)
    private WebView webview_help;
    @ViewInject(R.id.submit_bt)
    private TextView feekback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        title.setText("帮助");
        left_image.setVisibility(View.VISIBLE);
        WebSettings wSet = webview_help.getSettings();
        // JavaScript is enabled for the local page. Zoom controls and the wide viewport are turned
        // off, so the page is laid out at the WebView's own width.
        wSet.setJavaScriptEnabled(true);
        webview_help.loadUrl("file:///android_asset/help.html");
        wSet.setBuiltInZoomControls(false);// no zoom controls
        wSet.setUseWideViewPort(false);
        feekback.setVisibility(View.VISIBLE);
        feekback.setText("意见反馈");
    }

    @OnClick(R.id.left_image)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.submit_bt)
    public void feekback(View view) {

        // Opens FeedbackActivity on top. This help screen does not finish, so it stays beneath it
        // in the back stack.
        startActivity(new Intent(HelpActivity.this, FeedbackActivity.class));

    }

}
