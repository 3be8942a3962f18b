/*
 * Binds a list of technician reservations to rows, deriving each row's status label, hint line,
 * action buttons and time text from the record's integer status and reservation time. Three maps
 * filled in the constructor key these texts by status, and createView looks them up per row. The
 * cancel and action views carry the row's record as their tag and share one click listener from
 * the caller, which must tell them apart by the clicked view.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.model.TechnicianReservation;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppointExpertRecordAdapter extends
		BaseChenaxiuAdapter<TechnicianReservation> {

	/**
	 * Status label for each status code from 1 to 5.
	 */
	private HashMap<Integer, String> map;

	/**
	 * Hint line, present only for statuses 2 and 3.
	 */
	private HashMap<Integer, String> map_status_txt;

	/**
	 * Action button text; only statuses 1, 4 and 5 show the button.
	 */
	private HashMap<Integer, String> map_txt;

	private View.OnClickListener listener;

	private SimpleDateFormat dateFormat;

	public AppointExpertRecordAdapter(List<TechnicianReservation> list,
			Context context, View.OnClickListener listener) {
		super(list, context);
		this.listener = listener;
		map = new HashMap<Integer, String>();
		map_status_txt = new HashMap<Integer, String>();
		map_txt = new HashMap<Integer, String>();
		map.put(1, "预约中");
		map.put(2, "预约取消");
		map.put(3, "已确认");
		map.put(4, "已完成");
		map.put(5, "已评价");
		map_txt.put(1, "修改");
		map_txt.put(4, "评价");
		map_txt.put(5, "查看评价");
		map_status_txt.put(3, "技师正在等待你的电话咨询...");
		map_status_txt.put(2, "你已取消预约");

		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm分");
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		// A recycled row reuses the holder saved in its tag, while a new row is inflated and has
		// its fields injected by id once.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_my_appointment_layout, null);
			viewholder = new Viewholder();
			ViewUtils.inject(viewholder, convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		int status = list.get(position).getStatus();
		// Each branch sets visibility both ways, because a recycled row may still show the
		// previous record's button or hint.
		if (map_txt.containsKey(status)) {
			viewholder.appoint_update.setVisibility(View.VISIBLE);
			viewholder.appoint_update.setText(map_txt.get(status));
		} else {
			viewholder.appoint_update.setVisibility(View.GONE);
		}
		if (map_status_txt.containsKey(status)) {
			viewholder.appoint_wait.setVisibility(View.VISIBLE);
			viewholder.appoint_wait.setText(map_status_txt.get(status));
		} else {
			viewholder.appoint_wait.setVisibility(View.GONE);
		}
		// Cancel shows for status 1 alone, so a pending row shows both cancel and the modify
		// button.
		if (status==1) {
			viewholder.appoint_cancel.setVisibility(View.VISIBLE);
		}else{
			viewholder.appoint_cancel.setVisibility(View.GONE);
		}
		// A status outside 1 to 5 has no label, so the status text is left empty.
		viewholder.appoint_status.setText(map.get(status));
		viewholder.expert_name_record
				.setText(list.get(position).getTechnicianName());
		if (list.get(position).getReservationTime() != null) {
			// Future times use the appointment wording and past ones the general relative form; a
			// null time clears the field.
			if (list.get(position).getReservationTime().getTime() > new Date()
					.getTime()) {
				viewholder.appoint_time.setText(StringUtils
						.friendlyTimeForappoint(list.get(position)
								.getReservationTime()));
			} else {
				viewholder.appoint_time.setText(StringUtils
						.friendly_time(list.get(position).getReservationTime()));
			}
		} else {
			viewholder.appoint_time.setText("");
		}
		if (list.get(position).getMobile() != null) {
			viewholder.my_tel.setText(list.get(position).getMobile());
		} else {
			viewholder.my_tel.setText("");
		}
		if (list.get(position).getProblemDesc() != null) {
			viewholder.appoint_content.setText(list.get(position)
					.getProblemDesc());
		} else {
			viewholder.appoint_content.setText("");
		}
		if (list.get(position).getReservationProject() != null) {
			viewholder.appoint_project.setText(list.get(position)
					.getReservationProject());
		} else {
			viewholder.appoint_project.setText("");
		}
		if (list.get(position).getTechnicianAddress() != null) {
			viewholder.expert_address.setText(list.get(position)
					.getTechnicianAddress());
		} else {
			viewholder.expert_address.setText("");
		}
		// The tags are reset on every bind, so a click always reaches the record now shown in this
		// row rather than an earlier one.
		viewholder.appoint_cancel.setTag(list.get(position));
		viewholder.appoint_cancel.setOnClickListener(listener);
		viewholder.appoint_update.setTag(list.get(position));
		viewholder.appoint_update.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * ViewUtils.inject fills these fields from the annotated ids, and createView runs it before
	 * reading them.
	 */
	public static class Viewholder {

		@ViewInject(R.id.appoint_time)
		private TextView appoint_time;

		@ViewInject(R.id.appoint_content)
		private TextView appoint_content;

		@ViewInject(R.id.appoint_status)
		private TextView appoint_status;

		@ViewInject(R.id.appoint_project)
		private TextView appoint_project;

		@ViewInject(R.id.expert_name_record)
		private TextView expert_name_record;

		@ViewInject(R.id.appoint_cancel)
		private TextView appoint_cancel;

		@ViewInject(R.id.my_tel)
		private TextView my_tel;

		@ViewInject(R.id.appoint_wait)
		private TextView appoint_wait;

		@ViewInject(R.id.appoint_update)
		private TextView appoint_update;

		@ViewInject(R.id.expert_address)
		private TextView expert_address;
	}

}
