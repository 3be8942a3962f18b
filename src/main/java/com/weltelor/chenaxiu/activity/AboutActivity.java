/*
 * Shows the about screen: it sets the title, shows the back arrow, and fills one text view with
 * the app name, the installed version name and the about text. If the package lookup fails, the
 * version stays empty and the rest still shows.
 */
package com.weltelor.chenaxiu.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于界面：应用名称、版本和简介
 */
@ContentView(R.layout.activity_person_about)
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.tv_about_text)
	private TextView tv_about_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("关于");
		left_image.setVisibility(View.VISIBLE);

		String versionName = "";
		PackageManager manager = getPackageManager();
		try {
			// Flags 0 ask for no extra package data; only versionName is read.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The layout is the name, then the version line, a blank line, then the content string.
		tv_about_text.setText(getString(R.string.app_name) + "\n版本 " + versionName
				+ "\n\n" + getString(R.string.text_about_content));
	}

	@OnClick(R.id.left_image)
	public void back(View view) {
		finish();
	}
}
