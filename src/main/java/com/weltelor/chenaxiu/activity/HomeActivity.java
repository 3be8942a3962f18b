/*
 * Repair request screen. It shows the chosen service category, the current car location and the
 * stored car brand and series. A user with a stored uuid can publish a repair request, cancel an
 * open one, or pick a new location or car through child activities. On resume it asks the server
 * for an open request; trouble_id and factorys hold that request's state, and showTrouble keeps
 * the cancel button in step with it. After a publish the nearby-shop list opens, and result code
 * 12 from that list leads on to the map.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.model.Trouble;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

/**
 * 报修界面：选择的类别、车辆位置、车型，发布报修后列出附近门店
 */
@ContentView(R.layout.activity_repaircarchoice_layout)
public class HomeActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult also checks a specific result
	 * code for each one (23, 14 and 12).
	 */
	private static final int REQUEST_FACTORY_LIST = 10;
	private static final int REQUEST_CAR = 13;
	private static final int REQUEST_ADDRESS = 22;

	// 报修单类型：到店维修
	private static final String ORDER_TYPE = "1";
	// 搜索门店的范围（km）
	private static final int DISTANCE = 10;

	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.marker_location)
	private TextView txt_address;
	@ViewInject(R.id.tv_user_car_text)
	private TextView txt_car_label;
	@ViewInject(R.id.tv_user_car)
	private TextView txt_car;
	@ViewInject(R.id.trouble_message)
	private EditText edit_trouble;
	@ViewInject(R.id.trouble_cancel)
	private TextView trouble_cancel;
	@ViewInject(R.id.text_sure)
	private TextView publish;

	/**
	 * The index in this array plus one is the factoryType sent to the server, so reordering the
	 * array changes the published type.
	 */
	private String[] categorys = { "保养", "美容", "轮胎", "钣喷", "修车" };
	private String category;
	private int trouble_id;
	private List<Factory> factorys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request is skipped when no uuid is stored, so the cancel button stays hidden in that
		// case.
		if (!StringUtils.isEmpty((String) spUtils.get("uuid", ""))) {
			getOpeningTrouble();
		}
	}

	public void configView() {
		category = getIntent().getStringExtra("category");
		if (category == null) {
			// Without a category extra, the screen uses the last entry.
			category = categorys[4];
		}
		title.setText(category);
		left_image.setVisibility(View.VISIBLE);
		txt_address.setText(currentAddress);
		txt_car_label.setText("我的车辆");
		showCar();
		edit_trouble.setHint("请描述车辆问题（选填）");
		trouble_cancel.setText("撤销报修");
		trouble_cancel.setVisibility(View.GONE);
	}

	/**
	 * 显示车辆品牌.车型
	 */
	private void showCar() {
		String brand = (String) spUtils.get("car_brand", "");
		String serie = (String) spUtils.get("carSerie", "");
		// Example: brand A and series B show A.B; with only one of them set, that one shows alone;
		// with neither set, the prompt shows.
		if (!StringUtils.isEmpty(brand) && !StringUtils.isEmpty(serie)) {
			txt_car.setText(brand + "." + serie);
		} else if (!StringUtils.isEmpty(brand)) {
			txt_car.setText(brand);
		} else if (!StringUtils.isEmpty(serie)) {
			txt_car.setText(serie);
		} else {
			txt_car.setText("请选择车型");
		}
	}

	/**
	 * 有未完成的报修时显示撤销
	 */
	private void showTrouble(Trouble trouble) {
		if (trouble == null) {
			// An id of 0 and a null shop list stand for no open request.
			trouble_id = 0;
			factorys = null;
			trouble_cancel.setVisibility(View.GONE);
		} else {
			// factorys is left as it is here; publishTrouble sets it right after this call.
			trouble_id = trouble.getTroubleId();
			trouble_cancel.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.left_image)
	public void back(View view) {
		finish();
	}

	/*
	 * 修改车辆位置
	 */
	@OnClick(R.id.layout_marker_loc)
	public void changeAddress(View view) {
		Intent intent = new Intent(this, RetrievalActivity.class);
		intent.putExtra("Address", txt_address.getText().toString());
		intent.putExtra("Longitude", currentLongitude.doubleValue());
		intent.putExtra("Latitude", currentLatitude.doubleValue());
		startActivityForResult(intent, REQUEST_ADDRESS);
	}

	/*
	 * 修改车型
	 */
	@OnClick(R.id.layout_user_car)
	public void changeCar(View view) {
		// Without a stored uuid the user goes to registration instead of car selection; publish
		// applies the same check.
		if (StringUtils.isEmpty((String) spUtils.get("uuid", ""))) {
			startActivity(new Intent(this, RegisterActivity.class));
			return;
		}
		Intent intent = new Intent(this, CarSelectActivity.class);
		intent.putExtra("homeactivity", true);
		startActivityForResult(intent, REQUEST_CAR);
	}

	/*
	 * 发布报修
	 */
	@OnClick(R.id.text_sure)
	public void publish(View view) {
		if (StringUtils.isEmpty((String) spUtils.get("uuid", ""))) {
			startActivity(new Intent(this, RegisterActivity.class));
			return;
		}
		publishTrouble();
	}

	/*
	 * 撤销报修
	 */
	@OnClick(R.id.trouble_cancel)
	public void cancel(View view) {
		cancelTrouble();
	}

	/**
	 * 车辆位置 "经度,纬度"
	 */
	private String getLocation() {
		// Longitude comes first: 120.1 and 30.2 give 120.1,30.2.
		return currentLongitude + "," + currentLatitude;
	}

	private String getTextContent() {
		String text = edit_trouble.getText().toString().trim();
		if (StringUtils.isEmpty(text)) {
			// With no description the text is just the category; otherwise it is the category, a
			// full-width colon, then the trimmed description.
			return category;
		}
		return category + "：" + text;
	}

	private int getFactoryType() {
		for (int i = 0; i < categorys.length; i++) {
			if (categorys[i].equals(category)) {
				// Example: the first category maps to 1 and the fifth to 5; a category not in the
				// array gives 0.
				return i + 1;
			}
		}
		return 0;
	}

	public void getOpeningTrouble() {
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		AsyncHttpClientHelper.post("https://203.0.113.10/order/getOpeningTrouble", params, new ResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				// Status convention: 1 is success, -1 goes to dialog(), and anything else is
				// treated here as no open request.
				if ("1".equals(JsonParse.getStatus(response).get(0))) {
					showTrouble(JsonParse.getObject(response, Trouble.class));
				} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
					dialog();
				} else {
					showTrouble(null);
				}
			}
		});
	}

	public void publishTrouble() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("location", getLocation());
		params.put("textContent", getTextContent());
		params.put("factoryType", getFactoryType());
		params.put("orderType", ORDER_TYPE);
		params.put("distance", DISTANCE);
		params.put("carBrand", (String) spUtils.get("car_brand", ""));
		params.put("carSerie", (String) spUtils.get("carSerie", ""));
		AsyncHttpClientHelper.post("https://203.0.113.10/order/publishTrouble", params, new ResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				if ("1".equals(JsonParse.getStatus(response).get(0))) {
					// The content holds the new request id and the nearby shops. A Trouble
					// carrying just that id is built so that showTrouble stores it and reveals the
					// cancel button.
					PublishResult result = JsonParse.getObject(response, PublishResult.class);
					Trouble trouble = new Trouble();
					trouble.setTroubleId(result.getTroubleId());
					showTrouble(trouble);
					factorys = result.getFactorys();
					Toast.makeText(HomeActivity.this, R.string.toast_publish_succeed, Toast.LENGTH_SHORT).show();
					// The shop list is started for a result so that its code 12 can lead on to
					// showFactoryMap.
					showFactoryList();
				} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
					dialog();
				} else {
					// Other statuses show the second status element as the toast text.
					Toast.makeText(HomeActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void cancelTrouble() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		// Sends the id stored by showTrouble from the last open or published request.
		params.put("troubleId", trouble_id + "");
		AsyncHttpClientHelper.post("https://203.0.113.10/order/cancelTrouble", params, new ResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				if ("1".equals(JsonParse.getStatus(response).get(0))) {
					showTrouble(null);
					Toast.makeText(HomeActivity.this, "报修已撤销", Toast.LENGTH_SHORT).show();
				} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
					dialog();
				} else {
					Toast.makeText(HomeActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 附近门店列表
	 */
	private void showFactoryList() {
		Intent intent = new Intent(this, FactoryListActivity.class);
		intent.putExtra("factorys", (Serializable) factorys);
		intent.putExtra("category", category);
		intent.putExtra("trouble_id", trouble_id);
		intent.putExtra("location", getLocation());
		intent.putExtra("orderType", ORDER_TYPE);
		startActivityForResult(intent, REQUEST_FACTORY_LIST);
	}

	/**
	 * 在地图上显示附近门店
	 */
	private void showFactoryMap() {
		// Reached only from a shop-list result; with no shops, a toast shows and nothing opens.
		if (factorys == null || factorys.isEmpty()) {
			Toast.makeText(this, "附近暂无门店", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, CooShopMapActivity.class);
		intent.putExtra("factorys", (Serializable) factorys);
		intent.putExtra("troubleId", trouble_id);
		intent.putExtra("category", category);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address is read only when RetrievalActivity returns result code 23.
		if (requestCode == REQUEST_ADDRESS && resultCode == 23) {
			String address = data.getStringExtra("address");
			// Missing coordinates fall back to 0.
			currentLongitude = data.getDoubleExtra("longitude", 0);
			currentLatitude = data.getDoubleExtra("latitude", 0);
			currentAddress = address;
			// 首页 onRestart 时用 *_for_temp 恢复定位的位置
			spUtils.putLocation("current_address", address);
			spUtils.putLocation("longitude", currentLongitude + "");
			spUtils.putLocation("latitude", currentLatitude + "");
			txt_address.setText(address);
		}
		// After car selection, the brand and series are read again from preferences.
		if (requestCode == REQUEST_CAR && resultCode == 14) {
			showCar();
		}
		if (requestCode == REQUEST_FACTORY_LIST && resultCode == 12) {
			showFactoryMap();
		}
	}

	/**
	 * order/publishTrouble 返回的 content：报修单ID和附近门店
	 */
	public static class PublishResult {
		/**
		 * Filled by JsonParse.getObject from the publish response.
		 */
		private int troubleId;
		private List<Factory> factorys;

		public int getTroubleId() {
			return troubleId;
		}

		public void setTroubleId(int troubleId) {
			this.troubleId = troubleId;
		}

		public List<Factory> getFactorys() {
			return factorys;
		}

		public void setFactorys(List<Factory> factorys) {
			this.factorys = factorys;
		}
	}
}
