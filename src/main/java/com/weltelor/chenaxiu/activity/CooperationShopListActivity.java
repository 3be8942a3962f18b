/*
 * Lists the shops passed in by intent and lets the user open one in DetailActivity or switch to
 * CooShopMapActivity with the same list. onCreate sets the fixed title bar, then configEvent reads
 * the extras and binds the adapter. displayMap relies on the fields that configEvent has filled.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.FactoryListAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Factory;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.List;

/**
 * 合作门店列表界面
 * 
 */
@ContentView(R.layout.activity_cooperation_list_layout)
public class CooperationShopListActivity extends BaseActivity {

	@ViewInject(R.id.listview_factory_for_cooperation)
	private ListView listview;

	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.submit_bt)
	private TextView map;

	private List<Factory> factorys;

	private String category;

	private int trouble_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		configEvent();
	}

	public void initView() {
		title.setText("合作门店列表");
		left_image.setVisibility(View.VISIBLE);

		map.setText("地图");
		map.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.submit_bt)
	public void displayMap(View view) {
		Intent intent = new Intent(this, CooShopMapActivity.class);
		// The list read from this activity's own intent is passed on. The map screen reads the
		// trouble id under "troubleId", not the "trouble_id" key read here.
		intent.putExtra("factorys", (Serializable) factorys);
		intent.putExtra("troubleId", trouble_id);
		intent.putExtra("category", category);
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	private void configEvent() {
		factorys = (List<Factory>) this.getIntent().getSerializableExtra(
				"factorys");
		title.setText("合作门店列表");
		category = this.getIntent().getStringExtra("category");
		trouble_id = this.getIntent().getIntExtra("trouble_id", 0);
		// listview添加headerview
		View view = new View(this);
		// A 1x1 px header row occupies list position 0, which shifts every shop row down by one.
		view.setLayoutParams(new AbsListView.LayoutParams(1, 1));
		listview.addHeaderView(view);
		FactoryListAdapter adapter = new FactoryListAdapter(factorys, this,
				category);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CooperationShopListActivity.this,
						DetailActivity.class);
				// Undoes the header offset: tapping the first shop gives position 1, which maps to
				// factorys.get(0).
				intent.putExtra("factory", factorys
						.get(position - 1));
				intent.putExtra("trouble_id", trouble_id);
				startActivity(intent);
			}
		});
	}
}
