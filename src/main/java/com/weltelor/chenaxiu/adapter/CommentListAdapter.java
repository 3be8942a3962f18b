/*
 * Turns Rating objects into rows showing comment text, rater name, stars and a relative date. Rows
 * are recycled with a holder kept in the view tag, and each view is set, cleared or hidden on
 * every bind so a reused row keeps nothing from an earlier rating.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.Rating;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Context context;
	private List<Rating> commentLsts;
	private BitmapHelp bitmapUtils;

	public CommentListAdapter(Context context, List<Rating> commentLsts) {
		this.context = context;
		this.commentLsts = commentLsts;
		bitmapUtils = BitmapHelp.getBitmapUtils(context, false, false);
	}

	@Override
	public int getCount() {

		return commentLsts.size();
	}

	@Override
	public Object getItem(int position) {

		return commentLsts.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHouder houder;
		// A new row is inflated without a parent and ViewUtils fills its annotated holder fields;
		// a recycled row reuses the tagged holder.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_user_comment_layout, null);
			houder = new ViewHouder();
			ViewUtils.inject(houder, view);
			view.setTag(houder);
		} else {
			houder = (ViewHouder) view.getTag();
		}
		// Checking the comment before its content lets a rating without a comment just hide the
		// text.
		if (commentLsts.get(position).getComment() != null && commentLsts.get(position).getComment().getContent() != null) {
			houder.content.setVisibility(View.VISIBLE);
			houder.content.setText(commentLsts.get(position).getComment().getContent());
		}else{
			houder.content.setVisibility(View.GONE);
		}
		
		
		// The name is written only when present. Otherwise it is cleared, so a reused row does not
		// keep the previous rater's name.
		if (commentLsts.get(position).getNickName() != null) {
			
			houder.userName.setText(commentLsts.get(position).getNickName());
		}else{
			houder.userName.setText("");
		}
		
		// The score is halved for the bar, so a composite score of 8 shows 4 stars.
		houder.ratingbar.setRating((float)commentLsts.get(position).getCompositeScore()
				* 1.0f / 2);
		
		if (commentLsts.get(position).getCreatedOn() != null) {
			// With no timestamp the date view is hidden rather than left with old text.
			String time = StringUtils.friendly_time(commentLsts.get(position).getCreatedOn());
			
			houder.date.setVisibility(View.VISIBLE);
			houder.date.setText(time);
		}else{
			houder.date.setVisibility(View.GONE);
		}

		return view;
	}

	public static class ViewHouder {
		@ViewInject(R.id.user_icon)
		private ImageView user_icon_for_shop;
		@ViewInject(R.id.user_name)
		private TextView userName;
		@ViewInject(R.id.comment_detail)
		private TextView content;
		@ViewInject(R.id.ratingBar)
		private RatingBar ratingbar;
		/**
		 * Bound to the same id as user_icon_for_shop, so both fields name one view.
		 */
		@ViewInject(R.id.user_icon)
		private ImageView userIcon;
		@ViewInject(R.id.comment_date)
		private TextView date;
	}
}
