/*
 * Shows TechnicianUser entries as consultation rows with photo, name, profile, car brands, star
 * rating and a comment count, without an address field. The consult button carries its row's item
 * as a tag and uses the caller's listener. The comment count either opens the technician's comment
 * list or shows a short notice when there are none, and each view is set, cleared or defaulted per
 * bind so recycled rows keep nothing stale.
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
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.ExpertCommentListActivity;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.TechnicianUser;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ExpertConsultAdapter extends
		BaseChenaxiuAdapter<TechnicianUser> {

	/**
	 * Shared by every row's consult button; the button's tag is set to the row's item on each bind
	 * before the listener is attached.
	 */
	private View.OnClickListener listener;
	private BitmapHelp bitmapUtils;

	public ExpertConsultAdapter(List<TechnicianUser> list, Context context,
			View.OnClickListener listener) {
		super(list, context);
		this.listener = listener;
		bitmapUtils = BitmapHelp.getBitmapUtils(context, false, false);
	}

	@Override
	public View createView(int position, View view, ViewGroup arg2) {
		ViewHodler hodler;
		// A fresh row is inflated and ViewUtils fills the holder's annotated fields; a recycled
		// row takes its holder from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_expertconsult_layout, null);
			hodler = new ViewHodler();
			ViewUtils.inject(hodler, view);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}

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
		} else {
			hodler.goodAt_carBrands_forExpert.setText("");
		}

		hodler.appoint_expert_bt.setTag(list.get(position));
		hodler.appoint_expert_bt.setOnClickListener(listener);
		
		// With a photo the URL is the item's own prefix + photo + "!w128h128"; without one the
		// default image replaces any earlier avatar.
		if (!StringUtils.isEmpty(list.get(position).getPhoto())) {
			bitmapUtils.display(hodler.expert_icon, list.get(position)
					.getImgPrefix() + list.get(position).getPhoto() + "!w128h128");
		}else{
			hodler.expert_icon.setImageResource(R.drawable.default_image);
		}
		

		
		// The composite score is used unscaled; null resets the bar to 0.
		if (list.get(position).getCompositeScore() != null ) {
			hodler.ratingbar_comment_expert.setRating(list.get(position)
					.getCompositeScore().floatValue());

		} else {
			hodler.ratingbar_comment_expert.setRating(0);
		}
		hodler.txt_comment_expert.setText(Html
				.fromHtml("评价（<font color = '#f36e20'>"
						+ list.get(position).getCommentCount() + "</font>"));
		hodler.txt_comment_expert.setTag(list.get(position));
		// The item is read back from the clicked view's tag, so the listener acts on the row shown
		// now even after recycling. A count of 0 shows a toast saying the technician has no
		// comments yet instead of opening the list.
		hodler.txt_comment_expert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TechnicianUser tUser = (TechnicianUser) arg0.getTag();
				if (tUser.getCommentCount() > 0) {
					Intent intent = new Intent(context,
							ExpertCommentListActivity.class);
					intent.putExtra("technicianId", tUser.getTechnicianId());
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "该技师还没有被评论", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	public static class ViewHodler {
		@ViewInject(R.id.expert_icon_consult)
		private ImageView expert_icon;
		@ViewInject(R.id.expert_name_consult)
		private TextView expert_name;
		@ViewInject(R.id.expert_introduce_consult)
		private TextView expert_introduce;
		@ViewInject(R.id.expert_consult)
		private TextView appoint_expert_bt;
		@ViewInject(R.id.goodAt_carBrands_consult)
		private TextView goodAt_carBrands_forExpert;
		@ViewInject(R.id.ratingbar_comment_expert_consult)
		private RatingBar ratingbar_comment_expert;
		@ViewInject(R.id.txt_comment_expert_consult)
		private TextView txt_comment_expert;
	}
}
