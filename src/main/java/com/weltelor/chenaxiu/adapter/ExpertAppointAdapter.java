/*
 * Lists TechnicianUser entries as appointment rows with photo, name, profile, car brands, address,
 * star rating and a comment count. Each row's appointment button carries its item as a tag and
 * shares one listener supplied by the caller, while the comment-count text opens the technician's
 * comment list when there are comments. Rows are recycled through a holder in the view tag.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.ExpertCommentListActivity;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.TechnicianUser;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ExpertAppointAdapter extends BaseChenaxiuAdapter<TechnicianUser> {

	/**
	 * Shared by every row's appointment button; each button's tag is set to its row's
	 * TechnicianUser before the listener is attached.
	 */
	private View.OnClickListener listener;
	private BitmapHelp bitmapUtils;

	public ExpertAppointAdapter(List<TechnicianUser> list, Context context,
			View.OnClickListener listener) {
		super(list, context);
		this.listener = listener;
		bitmapUtils = BitmapHelp.getBitmapUtils(context, false, false);
	}

	@Override
	public View createView(int position, View view, ViewGroup arg2) {
		ViewHodler hodler;
		if (view == null) {
			view = inflater.inflate(R.layout.item_expertappoint_layout, null);
			hodler = new ViewHodler();
			ViewUtils.inject(hodler, view);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}

		// The name is written as-is on every bind, with no empty check.
		hodler.expert_name.setText(list.get(position).getName());

		if (!StringUtils.isEmpty(list.get(position).getProfile())) {
			hodler.expert_introduce.setText(list.get(position).getProfile());
			hodler.expert_introduce.setVisibility(View.VISIBLE);
		} else {
			hodler.expert_introduce.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(list.get(position).getCarBrands())) {
			hodler.goodAt_carBrands_forExpert.setText(list.get(position)
					.getCarBrands());
		}
		// An empty address hides the view, so it takes no space in the row.
		if (!StringUtils.isEmpty(list.get(position).getAddress())) {
			hodler.expert_address.setVisibility(View.VISIBLE);
			hodler.expert_address.setText(list.get(position).getAddress());
		}else {
			hodler.expert_address.setVisibility(View.GONE);
		}
		
		
		// The tag is reset on every bind, so a recycled button always points at its current item.
		hodler.appoint_expert_bt.setTag(list.get(position));
		hodler.appoint_expert_bt.setOnClickListener(listener);

		// The URL is the item's own image prefix + photo + "!w128h128"; the photo is used even when
		// empty.
		bitmapUtils.display(hodler.expert_icon, list.get(position).getImgPrefix() + (list.get(position).getPhoto()) + "!w128h128");

		if (list.get(position).getCompositeScore() != null) {
			// The composite score goes to the bar unscaled; null shows as 0 stars.
			hodler.ratingbar_comment_expert.setRating(list.get(position)
					.getCompositeScore().floatValue());

		} else {
			hodler.ratingbar_comment_expert.setRating(0);
		}
		// The label is followed by the count inside an HTML font tag, so a count of 3 shows the
		// label and a coloured 3.
		hodler.txt_comment_expert.setText(Html
				.fromHtml("评价（<font color = '#f36e20'>"
						+ list.get(position).getCommentCount() + "</font>"));
		hodler.txt_comment_expert.setTag(list.get(position));
		// A new click listener is attached on each bind and reads the item back from the tag. With
		// a count of 0 the click does nothing; a positive count starts ExpertCommentListActivity
		// with the technicianId extra.
		hodler.txt_comment_expert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TechnicianUser tUser = (TechnicianUser) arg0.getTag();
				if (tUser.getCommentCount() > 0) {
					Intent intent = new Intent(context,
							ExpertCommentListActivity.class);
					intent.putExtra("technicianId", tUser.getTechnicianId());
					context.startActivity(intent);
				}
			}
		});
		return view;
	}

	public static class ViewHodler {
		@ViewInject(R.id.expert_icon)
		private ImageView expert_icon;
		@ViewInject(R.id.expert_name)
		private TextView expert_name;
		@ViewInject(R.id.expert_introduce)
		private TextView expert_introduce;
		@ViewInject(R.id.appoint_expert_bt)
		private TextView appoint_expert_bt;
		@ViewInject(R.id.goodAt_carBrands_forExpert)
		private TextView goodAt_carBrands_forExpert;
		@ViewInject(R.id.expert_address)
		private TextView expert_address;
		@ViewInject(R.id.ratingbar_comment_expert)
		private RatingBar ratingbar_comment_expert;
		@ViewInject(R.id.txt_comment_expert)
		private TextView txt_comment_expert;
	}
}
