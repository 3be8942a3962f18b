/*
 * Lists the signed-in customer's cancelled repair orders. onCreate styles the title bar and the
 * list. getOrderList then posts the stored uuid and user id, with findStoresType "2", to the
 * order-list endpoint and binds the parsed Order list through a RepairRecordAdapter. A status of
 * "1" fills the list, "-1" calls dialog(), and any other status toasts the message the server
 * sent. onEventMainThread fetches the list again after any of four order events, so changes made
 * on other screens show up here.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.RepairRecordAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 维修记录——已取消订单
 */
@ContentView(R.layout.activity_repair_cancel_layout)
public class RepairRecordCancleActivity extends BaseActivity {
	@ViewInject(R.id.listview_record_cancel)
	private ListView listview_record;

	@ViewInject(R.id.empty_record)
	private RelativeLayout empty_record;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.left_image)
	private ImageView left_image;

	private List<Order> orders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configView();

		getOrderList();
	}

	public void configView() {
		title.setText("已取消订单");
		title.setTextSize(15);
		left_image.setVisibility(View.VISIBLE);

		View v = new View(this);
		// The header is a blank row one pixel high that spans the list width. As a ListView header
		// it takes position 0, so any position-based lookup on this list must subtract one.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
		v.setLayoutParams(lp);
		// The empty view shows whenever the list has no adapter or an empty one, which includes
		// the time before the first response arrives.
		listview_record.setEmptyView(empty_record);
		listview_record.addHeaderView(v);
	}

	@OnClick(R.id.left_image)
	public void back(View v) {
		finish();
	}

	public void getOrderList() {
		showLoadingDialog(true);

		RequestParams params = new RequestParams();
		// Missing preferences are sent as empty strings rather than left out.
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("findStoresType", String.valueOf(2));
		params.put("customerId", (String) spUtils.get("user_id", ""));

		AsyncHttpClientHelper.post("https://203.0.113.10/order/getOrderList",
				params, new ResponseHandler(this) {
					@Override
					public void onSuccess(String response) {
						Log.i("sumu", "订单列表---------->" + response);

						// getStatus gives the status code at index 0 and, at index 1, the message
						// used in the toast below.
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							orders = JsonParse.getObjects(response, Order.class);
							// A new adapter is built on every successful fetch, so a refresh
							// replaces the whole list rather than merging into it.
							RepairRecordAdapter adapter = new RepairRecordAdapter(
									orders, RepairRecordCancleActivity.this);
							listview_record.setAdapter(adapter);
						} else if ("-1".equals(JsonParse.getStatus(response)
								.get(0))) {
							dialog();
						} else {
							Toast.makeText(RepairRecordCancleActivity.this,
									JsonParse.getStatus(response).get(1),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onEventMainThread(PostedEvent event) {
		super.onEventMainThread(event);

		// 预检成功
		if (event.getEvent("precheck_succeed")) {
			getOrderList();
		}

		// 结算成功
		if (event.getEvent("clear_bill_succeed")) {
			getOrderList();
		}

		// 服务评价成功
		if (event.getEvent("evaluate_succeed")) {
			getOrderList();
		}

		// 取消订单成功
		if (event.getEvent("cancel_order_succeed")) {
			getOrderList();
		}
	}
}
