/*
 * Lets the user pick a car brand from a server-fetched list grouped by first letter. onCreate sets
 * up the views and a floating letter overlay, then posts the brand request. On success, the
 * response fills carbrands, the adapter builds a letter-to-row index, and the side letter bar gets
 * its listener. Touching a letter jumps the list to that row and flashes the overlay. Tapping a
 * row returns that brand to the caller and finishes.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.CarBrand;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.widget.MyLetterListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_car_brands)
public class CarBrandsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.car_list)
	private ListView car_list;
	/**
	 * Maps each first letter to the row where its group starts. The map is replaced when
	 * ListAdapter is built, so it is empty until data arrives.
	 */
	private HashMap<String, Integer> alphaIndexer;

	@ViewInject(R.id.carLetterListView)
	private MyLetterListView carLetterListView;
	/**
	 * Parallel to the list: a slot holds a letter only where that letter's group starts, and every
	 * other slot is null.
	 */
	private String[] sections;

	/**
	 * Created on the UI thread in configView, so the overlay-hiding Runnable it posts runs on the
	 * UI thread too.
	 */
	private Handler handler;
	private OverlayThread overlayThread;

	/**
	 * Letter bubble added straight to the window. It must be removed in onDestroy, because the
	 * window manager holds it outside the activity's own view tree.
	 */
	private TextView overlay;
	private BaseAdapter adapter;

	@ViewInject(R.id.car_layout)
	private RelativeLayout car_layout;

	private WindowManager windowManager;

	/**
	 * Replaced by the parsed response on success. onItemClick indexes into it, so it must stay the
	 * same list the adapter shows.
	 */
	private List<CarBrand> carbrands=new ArrayList<CarBrand>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the handler and index map exist before any data, and the overlay is
		// attached before the request can finish.
		configView();
		initOverlay();
		getCarData();
	}

	public void configView() {

		title.setText("选择品牌");
		left_image.setVisibility(View.VISIBLE);
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		car_list.setOnItemClickListener(this);

	}

	@OnClick(R.id.left_image)
	public void back(View view) {
		this.finish();
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The bubble is 150×150 px, translucent, and neither touchable nor focusable, so touches
		// pass through to the list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(150,
				150, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Expects the list to be already sorted by first letter, because groups are found by comparing
	 * each item with the one before it.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CarBrand> list;

		public ListAdapter(Context context, List<CarBrand> list) {

			inflater = LayoutInflater.from(context);
			this.list = list;

			// Rebuilds the shared index for this list. Example: letters A,A,B,C,C give
			// alphaIndexer {A:0, B:2, C:3} and sections [A, null, B, C, null].
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				String currentStr = list.get(i).getFirstLetter();
				// A single space stands in for the missing previous item, so row 0 always starts a
				// group.
				String previewStr = (i - 1) >= 0 ? list.get(i - 1)
						.getFirstLetter() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getFirstLetter();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getBrand());

			// Uses the same previous-item comparison as the constructor, so a letter header
			// appears exactly on the rows recorded in alphaIndexer.
			String currentStr = list.get(position).getFirstLetter();

			String previewStr = (position - 1) >= 0 ? list.get(position - 1)
					.getFirstLetter() : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {

			TextView alpha;
			TextView name;
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no brand are ignored, which also protects the sections lookup below.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				car_list.setSelection(position);
				// sections[position] is never null here, because alphaIndexer only stores
				// group-start rows.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide restarts the timer, so sliding across letters keeps
				// the bubble up until the last change.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * The loading dialog is shown before the post, and ResponseHandler gets this activity as its
	 * context.
	 */
	public void getCarData() {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		AsyncHttpClientHelper.post("https://203.0.113.10/customer/getCarBrands", params,
				new ResponseHandler(this) {

					@Override
					public void onSuccess(String response) {
						// Element 0 of getStatus is the status code; "1" means success, and the
						// letter listener is only attached once data exists.
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							carbrands = JsonParse.getObjects(response,
									CarBrand.class);
							carLetterListView
									.setOnTouchingLetterChangedListener(new LetterListViewListener());
							adapter = new ListAdapter(CarBrandsActivity.this,
									carbrands);
							car_list.setAdapter(adapter);
						} else if ("-1".equals(JsonParse.getStatus(response)
								.get(0))) {
							// Status "-1" is handed to the inherited dialog().
							CarBrandsActivity.this.dialog();
						} else {
							// For any other status, element 1 of getStatus is shown as the
							// message.
							Toast.makeText(CarBrandsActivity.this,
									JsonParse.getStatus(response).get(1),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// position maps straight into carbrands, because the list has no header rows.
		data.putExtra("carBrand", carbrands.get(position).getBrand());
		// Result code 25 with extra "carBrand" is what the caller must check for.
		setResult(25, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the overlay added in initOverlay, so the window manager no longer holds a view
		// from a finished activity.
		windowManager.removeViewImmediate(overlay);
	}
}
