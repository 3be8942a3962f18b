/*
 * Binds each String in the list to the ImageView of a list item, reusing recycled item views
 * through a tagged holder and handing the string to BitmapHelp.display to fill the image.
 */
package com.weltelor.chenaxiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;

import java.util.List;

/**
 * 门店图片的网格列表。
 */
public class ImageListAdapter extends BaseChenaxiuAdapter<String> {

	/**
	 * Obtained once in the constructor, with both boolean options false, and shared by every row
	 * this adapter binds.
	 */
	private BitmapHelp bitmapUtils;

	public ImageListAdapter(Context context, List<String> list) {
		super(list, context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context, false, false);
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHoder hoder;
		// A null view means there is no recycled row yet, so a row is inflated and its ImageView
		// is injected into a new holder. The holder is kept in the view's tag so later binds skip
		// the lookup.
		if (view == null) {
			view = inflater.inflate(R.layout.item_image_layout, null);
			hoder = new ViewHoder();
			ViewUtils.inject(hoder, view);
			view.setTag(hoder);
		} else {
			hoder = (ViewHoder) view.getTag();
		}
		// Runs on every bind, recycled views included, so a reused view is given the image string
		// for its new position.
		bitmapUtils.display(hoder.image, list.get(position));
		return view;
	}

	public static class ViewHoder {
		@ViewInject(R.id.image_view)
		private ImageView image;
	}
}
