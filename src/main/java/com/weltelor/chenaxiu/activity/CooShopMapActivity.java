/*
 * Shows the shops passed in by intent as markers on a Baidu map, paired with a ViewPager of shop
 * pages. onCreate reads the extras and wires the map in configView, then handlerViewpagerForData
 * fills the pager, drops a marker on the first shop and shows the pager panel. Turning a page
 * replaces the marker with one for the selected shop and pans to it. Tapping a marker opens
 * DetailActivity for the shop whose coordinates match it. Each shop location is a
 * "longitude,latitude" string, parsed the same way everywhere it is read.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.ShopPageradapter;
import com.weltelor.chenaxiu.base.BaseFragmentActivity;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.widget.NodeProgressBar;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_home_layout)
public class CooShopMapActivity extends BaseFragmentActivity {

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		// baiduMap was obtained from mapview in configView, so the location layer is switched off
		// before the view itself is destroyed.
		super.onDestroy();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		mapview.onDestroy();
	}

	@ViewInject(R.id.layout_options)
	private LinearLayout layout_options;

	// 定位相关
	private BaiduMap baiduMap;

	@ViewInject(R.id.bmapView)
	private MapView mapview;

	@ViewInject(R.id.btn_map_center)
	private ImageButton btn_map_center;

	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@ViewInject(R.id.submit_bt)
	private TextView right_txt;

	@ViewInject(R.id.title)
	private TextView title;

	private String category;

	private int troubleId;

	@ViewInject(R.id.view_bottom)
	private View view_bottom;

	@ViewInject(R.id.mark_arrow)
	private ImageView btn_mark_arrow;

	@ViewInject(R.id.layout_marker)
	private LinearLayout layout_marker;

	@ViewInject(R.id.layout_marker_loc)
	private LinearLayout layout_marker_loc;
	@ViewInject(R.id.ssl)
	private NodeProgressBar ssl;

	/**
	 * 商标
	 */
	@ViewInject(R.id.image_marker)
	private ImageView marker_img;

	@ViewInject(R.id.marker_layout)
	private LinearLayout marker_layout;

	@ViewInject(R.id.bar_map)
	private RelativeLayout my_top_bar;

	@ViewInject(R.id.seekbar)
	private SeekBar seekbar;

	/*
	 * 返回按钮
	 */
	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.bar_map)
	public void bar(View view) {

	}

	@OnClick(R.id.marker_redirect)
	public void botton(View view) {
	}

	@OnClick(R.id.mylocation)
	public void onMylocationClick(View view) {
		// Reads the last stored coordinates as strings and parses them; with nothing stored, the
		// "0" defaults centre the map on latitude 0, longitude 0, at the same zoom 15 used on
		// start.
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newLatLngZoom(
						new LatLng(Double.valueOf((String) spUtils
								.getLocation("latitude_for_temp", "0")), Double
								.valueOf((String) spUtils.getLocation(
										"longitude_for_temp", "0"))), 15);
		baiduMap.animateMapStatus(msu);
		// Hides the re-centre button once the map has moved to the stored position.
		btn_map_center.setVisibility(View.GONE);
	}

	@ViewInject(R.id.marker_location)
	private TextView marker_location;

	@ViewInject(R.id.marker)
	private TextView marker;

	@ViewInject(R.id.drawerlayout)
	private DrawerLayout drawerlayout;

	@ViewInject(R.id.layout_drawercontent)
	private LinearLayout layout_drawercontent;

	@ViewInject(R.id.viewpager_line)
	private LinearLayout viewpager_line;

	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;

	private ShopPageradapter pageradapter;

	private BitmapDescriptor bitmap_factory_light_icon;

	private List<Factory> factorys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configView();
		handlerViewpagerForData(factorys);
	}

	@SuppressWarnings("unchecked")
	public void configView() {
		// The list must hold at least one shop, because handlerViewpagerForData reads its first
		// element right after this method returns.
		factorys = (List<Factory>) getIntent().getSerializableExtra("factorys");
		title.setText("门店列表（" + factorys.size() + "家）");
		category = getIntent().getStringExtra("category");
		troubleId = getIntent().getIntExtra("troubleId", 0);
		// Replaces the count title set just above with the category text.
		title.setText(category);
		left_image.setVisibility(View.VISIBLE);
		baiduMap = mapview.getMap();
		mapview.showZoomControls(false);
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Markers carry only a position, so the shop is found by comparing LatLng text
				// forms; the first shop at matching coordinates wins. Returning false in every
				// case leaves the map's default marker handling in place.
				if (factorys != null && factorys.size() > 0) {
					for (int i = 0; i < factorys.size(); i++) {
						String[] strs = factorys.get(i).getLocation().split(",");
						// Location "116.40,39.90" splits into {"116.40","39.90"}, so index 1 is
						// the latitude and index 0 the longitude, giving LatLng(39.90, 116.40).
						LatLng latLng = new LatLng(Double.valueOf(strs[1]),
								Double.valueOf(strs[0]));
						if (latLng.toString().equals(
								arg0.getPosition().toString())) {
							Intent intent = new Intent(context,
									DetailActivity.class);
							intent.putExtra("factory", factorys.get(i));
							// Sent on under the key "trouble_id", while this activity received it
							// under "troubleId".
							intent.putExtra("trouble_id", troubleId);
							startActivity(intent);
							break;
						}
					}
					return false;
				}
				return false;
			}
		});
		// 定位初始化
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(currentRadius).latitude(currentLatitude)
				.longitude(currentLongitude).build();
		baiduMap.setMyLocationData(locData);

		// 构建Marker图标
		bitmap_factory_light_icon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_car_gray);

		viewpager
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Clearing first keeps exactly one marker on the map, the one for the page
						// now shown.
						baiduMap.clear();
						LatLng latLng = new LatLng(Double.valueOf(factorys.get(
								position).getLocation().split(",")[1]), Double
								.valueOf(factorys.get(position).getLocation()
										.split(",")[0]));
						baiduMap.addOverlay(new MarkerOptions().icon(
								bitmap_factory_light_icon).position(latLng));
						// newLatLng keeps the current zoom, so the level 15 set at start stays
						// unless the user changes it.
						MapStatusUpdate msu = MapStatusUpdateFactory
								.newLatLng(new LatLng(Double.valueOf(factorys
										.get(position).getLocation().split(",")[1]), Double.valueOf(factorys.get(position)
										.getLocation().split(",")[0])));

						baiduMap.animateMapStatus(msu);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	/**
	 * 显示或者隐藏门店翻页列表
	 * 
	 * @param isDisplay
	 */
	public void displayViewpager(boolean isDisplay) {
		// true shows the shop pager and a "列表" button whose click finishes this screen; false
		// shows the marker detail panels instead.
		if (isDisplay) {
			viewpager_line.setVisibility(View.VISIBLE);
			layout_marker.setVisibility(View.GONE);
			layout_marker_loc.setVisibility(View.GONE);
			layout_options.setVisibility(View.GONE);
			right_txt.setVisibility(View.VISIBLE);
			right_txt.setText("列表");
		} else {
			viewpager_line.setVisibility(View.GONE);
			layout_marker.setVisibility(View.VISIBLE);
			layout_marker_loc.setVisibility(View.VISIBLE);
			layout_options.setVisibility(View.VISIBLE);
			
			// In the false branch, the right button appears only for category "修车"; any other
			// category hides it.
			if (category.equals("修车")) {
				right_txt.setVisibility(View.VISIBLE);
				right_txt.setText("修车咨询");
			} else {
				right_txt.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 地图加载数据
	 * 
	 * @param factorys
	 */
	public void handlerViewpagerForData(List<Factory> factorys) {
		// Assumes a non-empty list: element 0 supplies the first marker and the starting camera
		// position at zoom 15.
		pageradapter = new ShopPageradapter(factorys, this, troubleId);
		viewpager.setAdapter(pageradapter);
		LatLng latLng = new LatLng(
				Double.valueOf(factorys.get(0).getLocation().split(",")[1]),
				Double.valueOf(factorys.get(0).getLocation().split(",")[0]));
		baiduMap.addOverlay(new MarkerOptions().icon(bitmap_factory_light_icon)
				.position(latLng));
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(latLng, 15);
		// setMapStatus jumps without animation, so the map opens already on the first shop, the
		// same shop as the pager's first page.
		baiduMap.setMapStatus(msu);
		displayViewpager(true);
	}

	/*
	 * 返回列表
	 */
	@OnClick(R.id.submit_bt)
	public void list(View view) {
		// Closing returns to whichever screen started this one, such as
		// CooperationShopListActivity.
		finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView is driven by the activity lifecycle, so onPause and onResume are forwarded
		// to it.
		mapview.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}
}
