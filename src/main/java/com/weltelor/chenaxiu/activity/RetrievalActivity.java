/*
 * Lets the user search for a place in 上海 and hand back its address and coordinates. onCreate
 * prefills the search field with the caller's "Address" extra. Every text change, every tap on the
 * find button and the initial call each start a Baidu POI city search for page 0 with up to 12
 * results. The result listener rebuilds three index-aligned lists and a fresh adapter. Tapping a
 * row returns that row's address, longitude and latitude under result code 23 and finishes;
 * onDestroy releases the PoiSearch instance.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.RetrievalAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/*************
 * 位置查找Activity
 *************/
@ContentView(R.layout.activity_retrieval)
public class RetrievalActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// 界面元素
	@ViewInject(R.id.iv_retrieval_back)
	private ImageView iv_retrieval_back;
	@ViewInject(R.id.tv_retrieval_find)
	private TextView tv_retrieval_find;
	@ViewInject(R.id.et_retrieval_content)
	private EditText et_retrieval_content;
	@ViewInject(R.id.lv_retrieval_list)
	private ListView lv_retrieval_list;
	// poi搜索信息类数据集
	private List<PoiInfo> allPoiInfo = new ArrayList<PoiInfo>();
	// poi搜索key处理完后地址数据集
	private List<String> result = new ArrayList<String>();
	// poi搜索key处理完后经纬度数据集
	private List<LatLng> laLngs = new ArrayList<LatLng>();
	// poi搜索key处理完后地址数据集
	private List<String> addresses = new ArrayList<String>();
	// poi搜索管理类
	private PoiSearch poiSearch;
	// poi城市搜索信息类
	private PoiCitySearchOption citySearchOption;
	// 适配器
	private RetrievalAdapter adapter;
	// 地址
	private String address;
	// 经度
	private double longitude;
	// 纬度
	private double latitude;
	// 输入框地址
	private String location;
	// 点击item项传来的地址
	private String pickedAddress;
	// 点击item项传来的经度
	private double pickedLongitude;
	// 点击item项传来的纬度
	private double pickedLatitude;
	// 截取的字符序列
	private StringBuffer sb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示地址
		address = getIntent().getStringExtra("Address");
		// Both coordinates default to 0 when the caller passes none.
		longitude = getIntent().getDoubleExtra("Longitude", 0);
		latitude = getIntent().getDoubleExtra("Latitude", 0);
		// The text is set before the watcher is attached, so the prefill starts no search before
		// poiSearch exists. The explicit citySearch(0) at the end of onCreate runs the first
		// search instead.
		et_retrieval_content.setText(address);
		iv_retrieval_back.setOnClickListener(this);
		tv_retrieval_find.setOnClickListener(this);
		lv_retrieval_list.setOnItemClickListener(this);
		poiSearch = PoiSearch.newInstance();
		// The listener field is initialised when the activity object is built, so it is already
		// non-null here.
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
		et_retrieval_content.addTextChangedListener(textWatcher);
		citySearch(0);
	}

	/** 界面textWatcher */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each edit, deletions included, issues a fresh page-0 search, and each result that
			// arrives replaces the shown list.
			citySearch(0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/** POI搜索结果的监听函数 */
	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			// A null or not-found result leaves the previous list on screen. Other error codes
			// also fall through with no change.
			if (poiResult == null
					|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				return;
			}
			if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
				allPoiInfo = poiResult.getAllPoi();
				// The three lists are cleared and then appended together in one loop, so they
				// always have equal length.
				result.clear();
				laLngs.clear();
				addresses.clear();
				for (int i = 0; i < allPoiInfo.size(); i++) {
					// The filter skips entries whose address contains ';', whose address is
					// exactly the city name, or whose location is null. result, laLngs and addresses
					// are appended together so their indexes stay aligned for onItemClick.
					if (!allPoiInfo.get(i).address.contains(";")
							&& !allPoiInfo.get(i).address.equals("上海市")
							&& allPoiInfo.get(i).location != null
							) {
						// onItemClick returns the address itself, even when the name holds a "-".
						result.add(allPoiInfo.get(i).name + "-"
								+ allPoiInfo.get(i).address);
						laLngs.add(allPoiInfo.get(i).location);
						addresses.add(allPoiInfo.get(i).address);
					}
				}
				// The adapter is given result, so rows show "name-address" while taps read from
				// the aligned lists.
				setListView();
				return;
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {

		}
	};

	/** 城市搜索函数 */
	public void citySearch(int page) {
		location = et_retrieval_content.getText().toString();
		citySearchOption = new PoiCitySearchOption();
		citySearchOption.city("上海");
		// Only the keyword is cleaned: Unicode punctuation and the listed symbols are stripped,
		// while the field keeps its text. For example, "人民广场，2号口" is searched as "人民广场2号口".
		citySearchOption.keyword(location.replaceAll("[\\p{P}+~$`^=|<>～`$^+=|<>￥×]", ""));
		// The callers shown only ever request page 0, so at most 12 places appear.
		citySearchOption.pageCapacity(12);
		citySearchOption.pageNum(page);
		poiSearch.searchInCity(citySearchOption);
	}

	/** 搜索后填充ListView */
	public void setListView() {
		adapter = new RetrievalAdapter(this, result);
		lv_retrieval_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_retrieval_back:
			finish();
			break;
		// 查找键
		case R.id.tv_retrieval_find:
			citySearch(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This list has no header view, so position indexes the aligned lists directly.
		sb = new StringBuffer(result.get(position));
		pickedAddress = addresses.get(position);
		Log.i("addstr", pickedAddress);
		pickedLongitude = laLngs.get(position).longitude;
		pickedLatitude = laLngs.get(position).latitude;
		Log.i("longstr", pickedLongitude + "");
		Log.i("latstr", pickedLatitude + "");
		Intent intent = new Intent();
		intent.putExtra("address", pickedAddress);
		intent.putExtra("longitude", pickedLongitude);
		intent.putExtra("latitude", pickedLatitude);
		// The caller must check for result code 23 and read the lowercase keys "address",
		// "longitude" and "latitude", unlike the capitalised keys it sent.
		setResult(23, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search instance created in onCreate.
		poiSearch.destroy();
	}
}
