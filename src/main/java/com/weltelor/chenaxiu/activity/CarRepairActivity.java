/*
 * Screen with no logic of its own; it only shows the layout named in @ContentView.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_car_repair_layout)
public class CarRepairActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
