/*
 * Full-screen image viewer: a ViewPager over the image list from the images extra, starting at the
 * index extra. Each page is a new ImageView that the bitmap helper fills when the pager
 * instantiates it, and the view is removed from the container when the page is destroyed. Only the
 * pages the pager keeps alive hold views.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看 images，从 index 那张开始
 */
@ContentView(R.layout.activity_imagedisplay_layout)
public class ImageDisPlayActivity extends BaseActivity {

	@ViewInject(R.id.viewpager_displayimage)
	private ViewPager viewpager;

	private ArrayList<String> images;

	private BitmapHelp bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = getIntent().getStringArrayListExtra("images");
		int index = getIntent().getIntExtra("index", 0);
		// Built from the application context rather than the activity.
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), true, true);
		viewpager.setAdapter(new ImageAdapter());
		// ViewPager clamps an index outside the list to a valid page.
		viewpager.setCurrentItem(index);
	}

	public class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object is the ImageView itself, so comparing identity is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageDisPlayActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bitmapUtils.display(imageView, images.get(position));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
