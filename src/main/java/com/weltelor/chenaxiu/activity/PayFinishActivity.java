/*
 * Confirmation screen after a payment, with a title and a visible back image. Tapping the image
 * calls ActivityManager's popOtherActivity with MainActivity and then finishes this screen.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.utils.ActivityManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_finish)
public class PayFinishActivity extends BaseActivity{
	
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("支付完成");
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityManager.getInstance().popOtherActivity(MainActivity.class);
				finish();
			}
		});
	}
	
}
