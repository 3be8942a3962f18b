/*
 * Shows repair orders in a list with an empty-state view, and opens a details page for the tapped
 * order. Orders may arrive before or after the view exists. setOrderList stores them, and
 * showOrders draws only when the list view, the orders and the host activity are all present.
 * onCreateView calls showOrders again to pick up orders set earlier.
 */
package com.weltelor.chenaxiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.RepairRecordDetailsActivity;
import com.weltelor.chenaxiu.adapter.RepairRecordAdapter;
import com.weltelor.chenaxiu.base.BaseFragment;
import com.weltelor.chenaxiu.model.Order;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 维修记录列表页（全部 / 待支付 / 待评价），订单由 RepairRecordActivity 传入
 */
public class RepairRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.listview_record)
	private ListView listview_record;
	@ViewInject(R.id.empty_record)
	private View empty_record;

	/**
	 * Kept here so that orders set before onCreateView can still be shown once the view is built.
	 */
	private List<Order> orders;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record_layout, container, false);
		ViewUtils.inject(this, v);
		// A ListView shows its empty view while the adapter is null or empty, so the empty view
		// appears until the orders are set.
		listview_record.setEmptyView(empty_record);
		listview_record.setOnItemClickListener(this);
		showOrders();
		return v;
	}

	/**
	 * 设置订单列表，界面已创建时立即显示，否则在创建界面时显示
	 */
	public void setOrderList(List<Order> orders) {
		this.orders = orders;
		showOrders();
	}

	private void showOrders() {
		if (listview_record != null && orders != null && getActivity() != null) {
			// A new adapter is built on every call rather than updating the old one, so each
			// setOrderList replaces the whole list.
			listview_record.setAdapter(new RepairRecordAdapter(orders, getActivity()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), RepairRecordDetailsActivity.class);
		// The row is read through the adapter and cast to Order, then passed under the key
		// "order".
		intent.putExtra("order", (Order) parent.getItemAtPosition(position));
		startActivity(intent);
	}
}
