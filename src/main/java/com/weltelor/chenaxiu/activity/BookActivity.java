/*
 * Static screen that only sets its title, shows the back arrow, and closes itself when that arrow
 * is tapped.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_book_layout)
public class BookActivity extends BaseActivity {

	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.title)
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("质量承诺书");
		left_image.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.left_image)
	public void back(View view){
		finish();
	}
}
