/*
 * Three-level car picker read from a bundled JSON asset: brand (FirstItem.p), then series
 * (SecondItem.n), then model (ThirdItem.s). status tracks the level shown, and back steps up one
 * level before finishing. The chosen triple is either saved to the customer on the server, when
 * launched with "homeactivity", or broadcast over EventBus.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.datetimewheel.AssetFileHelper;
import com.google.gson.Gson;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.User;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.CharacterParser;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.widget.SimpleSideBar;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.activity_car_select)
public class CarSelectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SimpleSideBar.OnTouchingLetterChangedListener, AbsListView.OnScrollListener {
	@ViewInject(value = R.id.left_image)
	private ImageView left_image;

	@ViewInject(value = R.id.title)
	private TextView title;

	@ViewInject(R.id.listview)
	private ListView mListView;

	@ViewInject(R.id.listview2)
	private ListView mListView2;

	@ViewInject(R.id.sidebar)
	private SimpleSideBar sideBar;

	@ViewInject(R.id.floating_header)
	private TextView tipsView;

	/**
	 * 0 means the brand list is shown, 1 the series of firstItem, and 2 the models of secondItem;
	 * both lists are swapped by visibility.
	 */
	private int status = 0;

	private BitmapHelp bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("品牌车型选择");
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView2.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		sideBar.setTextView(tipsView);
		sideBar.setOnTouchingLetterChangedListener(this);
		initData();
	}

	/**
	 * The asset is read and parsed synchronously here, on the UI thread, before the first adapter
	 * is set.
	 */
	private void initData() {
		bitmapUtils = BitmapHelp.getBitmapUtils(this, true, true);
		CarListUtil util = new CarListUtil(this);
		jsonItem = util.getJsonItem();
		mListView.setAdapter(new MAdapter(jsonItem.citylist));
	}

	@Override
	public void onClick(View v) {
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed at every level, so the key walks up the levels instead of always
		// leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void back() {

		if (status == 0) {
			finish();
		} else if (1 == status) {
			status--;
			sideBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mListView2.setVisibility(View.GONE);
		} else {
			status--;
			mListView.setVisibility(View.GONE);
			mListView2.setVisibility(View.VISIBLE);
			mListView2.setAdapter(new ArrayAdapter<SecondItem>(this,
					android.R.layout.simple_list_item_1, firstItem.c));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("itemclick", "itemClcik");
		if (status == 0) {
			sideBar.setVisibility(View.GONE);
			mListView2.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			// The position indexes jsonItem.citylist directly, because MAdapter shows that list in
			// order.
			firstItem = jsonItem.citylist.get(position);
			mListView2.setAdapter(new ArrayAdapter<SecondItem>(this,
					android.R.layout.simple_list_item_1, firstItem.c));
			status++;
		} else if (1 == status) {
			secondItem = firstItem.c.get(position);
			Log.e("itemclick", secondItem.n);
			mListView2.setAdapter(new ArrayAdapter<ThirdItem>(this,
					android.R.layout.simple_list_item_1, secondItem.a));
			status++;
		} else {
			thirdItem = secondItem.a.get(position);
			// Example: p "A", n "B", s "C" gives "A.B.C".
			String carString = firstItem.p + "." + secondItem.n + "."
					+ thirdItem.s;
			// Only brand and series go to the server; the model is used only in the EventBus
			// string.
			if (getIntent().getBooleanExtra("homeactivity", false)) {
				updateCustomer(firstItem.p, thirdItem.s);
			} else {
				EventBus.getDefault().post(
						new PostedEvent().putEvent("car").add("carbrand",
								carString));
				finish();
			}

		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if(jsonItem == null || jsonItem.citylist == null || jsonItem.citylist.isEmpty()){
			return;
		}
		for (int i = 0; i < jsonItem.citylist.size(); i++) {
			// Jumps to the first brand whose sort letter matches; if no brand matches, the list
			// stays where it is.
			if (jsonItem.citylist.get(i).getSortLetter().startsWith(s)) {
				mListView.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Only the brand list drives the side bar, so scrolling the other levels is ignored.
		if (status != 0 || jsonItem == null || jsonItem.citylist == null) {
			return;
		}
		// Picks the row under a point near the list's top-left corner, which is the topmost
		// visible row; the result is -1 when no row is there.
		int i = mListView.pointToPosition(10, 10);
		if (i > -1 && i < jsonItem.citylist.size())
			sideBar.setSelectedLetter(jsonItem.citylist.get(i).getSortLetter()
					.charAt(0));

	}

	/**
	 * Inflates a fresh row for every call rather than reusing convertView.
	 */
	public class MAdapter extends ArrayAdapter<FirstItem> {

		public MAdapter(List<CarSelectActivity.FirstItem> objects) {
			super(CarSelectActivity.this, R.layout.item_carbrand_layout,
					objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			convertView = View.inflate(context,
					R.layout.item_carbrand_layout, null);

			TextView tvCarName = (TextView) convertView
					.findViewById(R.id.car_name);
			tvCarName.setText(getItem(position).p);
			TextView tvHead = (TextView) convertView
					.findViewById(R.id.car_brand_head);

			// Passing null still marks the header clickable, so taps on it are consumed and don't
			// reach onItemClick.
			tvHead.setOnClickListener(null);

			// A header shows on row 0 and wherever the sort letter differs from the row above.
			// Example: sort letters A,A,B show headers on rows 0 and 2.
			if (position == 0) {
				tvHead.setVisibility(View.VISIBLE);
				tvHead.setText(String.valueOf(Character.toUpperCase(getItem(
						position).getSortLetter().charAt(0))));
			} else {
				char lastFirstChar = getItem(position - 1).getSortLetter()
						.charAt(0);
				char firstChar = getItem(position).getSortLetter().charAt(0);
				if (lastFirstChar != firstChar) {
					tvHead.setVisibility(View.VISIBLE);
					tvHead.setText(String.valueOf(Character.toUpperCase(getItem(
							position).getSortLetter().charAt(0))));
				} else {
					tvHead.setVisibility(View.GONE);
				}
			}
            // The logo address is built from the brand name in p.
            bitmapUtils.display(((ImageView)convertView.findViewById(R.id.car_logo)), "http://images.example/carLogos/"+getItem(position).p+".png!w128h128");
			return convertView;
		}
	}

	// 车型列表
	private JsonItem jsonItem;
	/**
	 * Choices at each level are kept so deeper levels and back() can rebuild their lists.
	 */
	private FirstItem firstItem;
	private SecondItem secondItem;
	private ThirdItem thirdItem;

	/**
	 * Parses the whole asset once when constructed. getJsonItem returns whatever Gson produced,
	 * which the null checks elsewhere guard against.
	 */
	public class CarListUtil {

		private JsonItem jsonItem;

		public CarListUtil(Context context) {
			jsonItem = praserJson(readAssetsFile(context));
		}

		private String readAssetsFile(Context context) {
			return AssetFileHelper.readAssetFileToString(context,
					"jsonschema/city.json");

		}

		private JsonItem praserJson(String json) {
			Gson gson = new Gson();
			return gson.fromJson(json, JsonItem.class);
		}

		public JsonItem getJsonItem() {
			return jsonItem;
		}
	}

	public static class JsonItem {
		public ArrayList<FirstItem> citylist;
	}

	/**
	 * toString returns the plain name because ArrayAdapter with simple_list_item_1 shows each
	 * item's toString.
	 */
	public static class FirstItem {
		public String p;
		public ArrayList<SecondItem> c;

		@Override
		public String toString() {
			return p;
		}

		/**
		 * Names starting with that one character are pinned to "O". Every other name takes the
		 * first character of CharacterParser.getSelling(p), uppercased, so getSelling must return
		 * at least one character.
		 */
		public String getSortLetter() {
			String tempSortLetter = "";
			if (p.startsWith("讴")) {
				tempSortLetter = "O";
			} else {
				CharacterParser characterParser = CharacterParser.getInstance();

				String pinyin = characterParser.getSelling(p);

				tempSortLetter = pinyin.substring(0, 1).toUpperCase(
						Locale.CHINA);
			}
			return tempSortLetter;
		}
	}

	public static class SecondItem {
		@Override
		public String toString() {
			return n;
		}

		public String n;
		public ArrayList<ThirdItem> a;
	}

	public static class ThirdItem {
		public String s;

		@Override
		public String toString() {
			return s;
		}
	}
	
	/**
	 * On status "1", a non-empty logo URL from the response is cached, brand and series are saved
	 * locally, and result code 14 is returned to the caller.
	 */
	public  void updateCustomer(final String brand, final String serie) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("carBrand", brand);
		params.put("carSerie", serie);
		AsyncHttpClientHelper.post("https://203.0.113.10/customer/updateCustomer",
				params, new ResponseHandler(this) {

					@Override
					public void onSuccess(String response) {
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							 User user=JsonParse.getObject(response, User.class);
							 if(user!=null && !StringUtils.isEmpty(user.getCarLogoUrl())) {
                                 spUtils.put("car_logo", user.getCarLogoUrl());
                             }
                             spUtils.put("car_brand", brand);
                             spUtils.put("carSerie", serie);
                             CarSelectActivity.this.setResult(14);
							 CarSelectActivity.this.finish();
						} else if ("-1".equals(JsonParse.getStatus(response)
								.get(0))) {
							CarSelectActivity.this.dialog();
						} else {
							Toast.makeText(CarSelectActivity.this,
									JsonParse.getStatus(response).get(1),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
