/*
 * Shows the city passed in the "gpscity" extra under a "choose city" header. Tapping that city row
 * or the back arrow both just finish the screen.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_city_layout)
public class CityListActivity extends BaseActivity {

	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.gps_city)
	private TextView gpsCIty;
	@ViewInject(R.id.checkbox_city)
	private CheckBox checkbox_city;
	@ViewInject(R.id.layout_city)
	private RelativeLayout layout_city;
	private String city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public void initView(){
		title.setText("选择城市");
		left_image.setVisibility(View.VISIBLE);
		// The city comes only from the launching intent; nothing here looks up a location.
		city = getIntent().getStringExtra("gpscity");
		gpsCIty.setText(city);
		
	}
	@OnClick(R.id.left_image)
	public void back(View view){
		finish();
	}
	
	/**
	 * Finishes without setResult, so the caller receives the default canceled result with no data,
	 * exactly as for back.
	 */
	@OnClick(R.id.layout_city)
	public void select(View view){
		finish();
	}
}
