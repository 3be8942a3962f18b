package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.TechnicianUserComment;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Lists customer comments on a technician, with the customer's name, time, text and rating.
 */
public class ExpertCommentAdapter extends
		BaseChenaxiuAdapter<TechnicianUserComment> {
	private BitmapHelp bitmapUtils;
	public ExpertCommentAdapter(List<TechnicianUserComment> list,
			Context context) {
		super(list, context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context, false, false);
	}

	@Override
	public View createView(int position, View view, ViewGroup arg2) {
		ViewHoder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_expert_evaluate_layout, null);
			holder = new ViewHoder();
			ViewUtils.inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHoder) view.getTag();
		}

		// The name is set only when a customer is attached. Otherwise the row's name is cleared.
		if (list.get(position).getCustomer() != null) {
			holder.custom_name_for_evaluate.setText(list.get(position)
					.getCustomer().getNickName());
		} else {
			holder.custom_name_for_evaluate.setText("");
		}
		if (list.get(position).getCreatedOn() != null) {
			String time = StringUtils.friendly_time(list.get(position)
					.getCreatedOn());

			holder.time_for_evaluate.setText(time);
		} else {
			holder.time_for_evaluate.setText("");
		}

		if (!StringUtils.isEmpty(list.get(position).getComment())) {
			holder.expert_of_evaluation.setText(list.get(position).getComment());
		} else {
			holder.expert_of_evaluation.setText("");
		}
		
		// The rating is the mean of service and technical scores, so 4 and 5 give 4.5. It is set
		// only when both are non-null; otherwise the bar is reset to 0.
		if (list.get(position).getServiceScore()!=null&&list.get(position).getTechnicalScore()!=null) {
			holder.ratingbar_grade_for_expert.setRating((list.get(position).getServiceScore().floatValue()+list.get(position).getTechnicalScore().floatValue())/2);
		} else {
			holder.ratingbar_grade_for_expert.setRating(0);
		}
		
		// The icon uses the customer's car logo URL as-is, with no prefix. The default image is
		// set when there is no customer or the customer has no logo.
		if (list.get(position).getCustomer() != null) {
			if (list.get(position).getCustomer().getCarLogoUrl()!= null) {
				bitmapUtils.display(holder.user_icon, list.get(position).getCustomer().getCarLogoUrl());
			} else {
				holder.user_icon.setImageResource(R.drawable.default_image);
			}
		} else {
			holder.user_icon.setImageResource(R.drawable.default_image);
		}

		return view;
	}

	public static class ViewHoder {
		@ViewInject(R.id.user_icon)
		private ImageView user_icon;
		@ViewInject(R.id.custom_name_for_evaluate)
		private TextView custom_name_for_evaluate;
		@ViewInject(R.id.time_for_evaluate)
		private TextView time_for_evaluate;
		@ViewInject(R.id.expert_of_evaluation)
		private TextView expert_of_evaluation;
		@ViewInject(R.id.ratingbar_grade_for_expert)
		private RatingBar ratingbar_grade_for_expert;
	}
}
