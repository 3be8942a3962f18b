/*
 * Displays FactoryTechnician entries as rows with an avatar, name and profile, loading the avatar
 * from a URL built from a prefix given at construction. Rows are recycled through a holder in the
 * view tag.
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
import com.weltelor.chenaxiu.model.FactoryTechnician;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ExpertAdapter extends BaseChenaxiuAdapter<FactoryTechnician> {
	private BitmapHelp bitmapUtils;
	/**
	 * Prepended to each photo path; every row uses this one prefix.
	 */
	private String imgPrefix;
	public ExpertAdapter(List<FactoryTechnician> list, Context context,
			String imgPrefix) {
		super(list, context);
		this.imgPrefix = imgPrefix;
		// The loader is obtained once in the constructor and reused for every row's avatar.
		bitmapUtils = BitmapHelp.getBitmapUtils(context, false, false);
	}

	@Override
	public View createView(int position, View view, ViewGroup arg2) {
		ViewHoder hoder;
		// A fresh row is inflated and its holder filled by ViewUtils from the annotations; a
		// reused row takes its holder from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_expert_indetail_layout, null);
			hoder = new ViewHoder();
			ViewUtils.inject(hoder, view);
			view.setTag(hoder);
		}else{
			hoder = (ViewHoder) view.getTag();
		}
		
		// Each view shows its field when non-empty. Otherwise it is reset (default image, empty
		// text), so a reused row keeps nothing of the technician shown before.
		if (!StringUtils.isEmpty(list.get(position).getPhoto())) {
			// Prefix P and photo a.jpg give the URL Pa.jpg!w128h128; the size suffix is appended
			// to every request.
			bitmapUtils.display(hoder.avatar, imgPrefix + list.get(position).getPhoto() + "!w128h128");
		}else{
			hoder.avatar.setImageResource(R.drawable.default_image);
		}
		if (!StringUtils.isEmpty(list.get(position).getTechnicianName())) {
			hoder.name.setText(list.get(position).getTechnicianName());
		}else{
			hoder.name.setText("");
		}
		
		if (!StringUtils.isEmpty(list.get(position).getProfile())) {
			hoder.introduce.setText(list.get(position).getProfile());
		}else{
			hoder.introduce.setText("");
		}
		
		return view;
	}

	
	public static class ViewHoder{
		@ViewInject(R.id.expert_avatar)
		private ImageView avatar;
		@ViewInject(R.id.expert_name)
		private TextView name;
		@ViewInject(R.id.export_profile)
		private TextView introduce;
	}
}
