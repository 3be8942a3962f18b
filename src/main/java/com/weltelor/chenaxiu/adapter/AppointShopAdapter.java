/*
 * Binds shop-reservation orders to rows, taking shop name, address and phone from the order's
 * factory and the project text from its trouble, each guarded against a null parent or value. The
 * order state picks the status text and whether the action bar with update and cancel shows. Both
 * buttons carry the order as tag for one shared listener.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointShopAdapter extends BaseChenaxiuAdapter<Order> {

	private Map<Integer, String> map;

	private View.OnClickListener listener;

	private SimpleDateFormat dateFormat;

	public AppointShopAdapter(List<Order> list, Context context,
			View.OnClickListener listener) {
		super(list, context);
		map = new HashMap<Integer, String>();
		map.put(10, "预约中");
		map.put(11, "预约确认");
		this.listener = listener;
		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm分");
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		VIewholder holder;
		// Inflates only for a new row; a recycled row gets its holder back from the tag without
		// repeating the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_appointshop_layout,
					null);
			holder = new VIewholder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (VIewholder) convertView.getTag();
		}
		// getFactory() is checked before each field because an order may have no factory, and a
		// missing value sets empty text instead of leaving the recycled row's old text.
		if (list.get(position).getFactory() != null
				&& list.get(position).getFactory().getFactoryName() != null) {
			holder.shopname.setText(list.get(position).getFactory()
					.getFactoryName());
		} else {
			holder.shopname.setText("");
		}
		if (list.get(position).getFactory() != null
				&& list.get(position).getFactory().getAddress() != null) {
			holder.address.setText(list.get(position).getFactory().getAddress());
		} else {
			holder.address.setText("");
		}
		if (list.get(position).getFactory() != null
				&& list.get(position).getFactory().getMobilePhone() != null) {
			holder.tel.setText(list.get(position).getFactory().getMobilePhone());
		} else {
			holder.tel.setText("");
		}
		if (list.get(position).getTrouble() != null
				&& list.get(position).getTrouble().getTextContent() != null) {
			holder.project
					.setText(list.get(position).getTrouble().getTextContent());
		} else {
			holder.project.setText("");
		}
		if (list.get(position).getReservationTime() != null) {
			// Future reservation times use the appointment wording and past ones the general
			// relative form; a null time clears the field.
			if (list.get(position).getReservationTime().getTime() > new Date()
					.getTime()) {
				holder.time.setText(StringUtils
						.friendlyTimeForappoint(list.get(position)
								.getReservationTime()));
			} else {
				holder.time.setText(StringUtils
						.friendly_time(list.get(position).getReservationTime()));
			}
		} else {
			holder.time.setText("");
		}

		// State 10 is pending and its button changes the time, while 11 is confirmed and its
		// button confirms arrival. State 7 means already at the shop, so the bar hides. Any other
		// state blanks the status and hides the bar.
		if (list.get(position).getOrderState() == 10) {
			holder.status.setText("预约中");
			holder.update.setText("修改时间");
			holder.layout_appoint_shop.setVisibility(View.VISIBLE);
		} else if (list.get(position).getOrderState() == 11) {
			holder.status.setText("预约已确认");
			holder.update.setText("确认到店");
			holder.layout_appoint_shop.setVisibility(View.VISIBLE);
		} else if(list.get(position).getOrderState() == 7){
			holder.status.setText("已到店，请到我的维修界面操作");
			holder.layout_appoint_shop.setVisibility(View.GONE);
		} else {
			holder.status.setText("");
			holder.layout_appoint_shop.setVisibility(View.GONE);
		}
		// Tags and listeners are set even when the bar is hidden, so the buttons always carry the
		// order now shown.
		holder.update.setTag(list.get(position));
		holder.cancel.setTag(list.get(position));
		holder.update.setOnClickListener(listener);
		holder.cancel.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * Fields are injected by id through ViewUtils.inject in createView.
	 */
	public static class VIewholder {

		@ViewInject(R.id.appoint_shop_name)
		private TextView shopname;

		@ViewInject(R.id.appoint_shop_status)
		private TextView status;

		@ViewInject(R.id.appoint_shop_address)
		private TextView address;

		@ViewInject(R.id.appoint_shop_tel)
		private TextView tel;

		@ViewInject(R.id.appoint_shop_project)
		private TextView project;

		@ViewInject(R.id.appoint_shop_time)
		private TextView time;

		@ViewInject(R.id.appoint_shop_update)
		private TextView update;

		@ViewInject(R.id.appoint_shop_cancel)
		private TextView cancel;

		@ViewInject(R.id.layout_appoint_shop)
		private LinearLayout layout_appoint_shop;
	}

}
