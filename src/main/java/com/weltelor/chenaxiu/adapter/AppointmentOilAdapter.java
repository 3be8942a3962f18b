/*
 * Binds gas-station orders to rows showing the station logo and name, a discount line, the
 * last-modified time and the formatted reservation time. Logos load through a BitmapHelp instance
 * made once in the constructor. Every field falls back to a default image or empty text, so
 * recycled rows show nothing stale.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.List;

public class AppointmentOilAdapter extends BaseChenaxiuAdapter<GasOrder> {

	private BitmapHelp bitmapUtils;
	private SimpleDateFormat dateFormat;

	public AppointmentOilAdapter(List<GasOrder> list, Context context) {
		super(list, context);
		this.bitmapUtils = BitmapHelp.getBitmapUtils(context, false, false);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		Viewhorder handler;
		if (convertView == null) {
			handler = new Viewhorder();
			convertView = inflater.inflate(
					R.layout.item_appointment_gas_order_layout, null);
			ViewUtils.inject(handler, convertView);
			convertView.setTag(handler);
		} else {
			handler = (Viewhorder) convertView.getTag();
		}
		if (list.get(position).getGasStation() != null) {
			// The image address is the station's prefix plus its logo name plus a fixed suffix,
			// and an empty logo name shows default_image instead.
			if (!StringUtils.isEmpty(list.get(position).getGasStation()
					.getLogoUrl())) {
				bitmapUtils.display(handler.icon, list.get(position)
						.getGasStation().getImgPrefix()
						+ list.get(position).getGasStation().getLogoUrl()
						+ "!w128h128");
			} else {
				handler.icon.setImageResource(R.drawable.default_image);
			}

			if (!StringUtils.isEmpty(list.get(position).getGasStation()
					.getName())) {
				handler.name.setText(list.get(position).getGasStation()
						.getName());
			} else {
				handler.name.setText("");
			}
		} else {
			handler.icon.setImageResource(R.drawable.default_image);
			handler.name.setText("");
		}
		// A rate of exactly 1.0 hides the discount. Otherwise the first two characters of its text
		// are dropped, so a rate whose text is "0.85" shows as 折扣：85折. getDiscountRate() is
		// dereferenced here, so it must not be null.
		if (list.get(position).getDiscountRate().floatValue() == 1.0f) {
			handler.discount.setVisibility(View.GONE);
		} else {
			handler.discount.setVisibility(View.VISIBLE);
			handler.discount.setText("折扣："
					+ list.get(position)
							.getDiscountRate()
							.toString()
							.substring(
									2,
									list.get(position).getDiscountRate()
											.toString().length()) + "折");
		}
		// The modified time is shown in relative form, while the reservation time below uses the
		// pattern set in the constructor.
		if (list.get(position).getModifiedOn() != null) {
			handler.time.setText(StringUtils.friendly_time(list.get(position)
					.getModifiedOn()));
		} else {
			handler.time.setText("");
		}
		if (list.get(position).getReservationTime() != null) {
			handler.gas_appointment_time.setText("预约时间："
					+ dateFormat.format(list.get(position)
							.getReservationTime()));
		} else {
			handler.gas_appointment_time.setText("");
		}

		return convertView;
	}

	/**
	 * Holds a row's views, injected by id in createView.
	 */
	public class Viewhorder {

		@ViewInject(R.id.oil_appointment_order_icon)
		private ImageView icon;

		@ViewInject(R.id.txt_appointment_order_oil_name)
		private TextView name;

		@ViewInject(R.id.txt_appointment_order_oil_time)
		private TextView time;

		@ViewInject(R.id.gas_appointment_time)
		private TextView gas_appointment_time;

		@ViewInject(R.id.txt_appointment_oil_discount)
		private TextView discount;
	}

}
