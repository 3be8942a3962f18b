/*
 * A ViewPager that advances by itself using a Handler on the main looper. The task moves one page
 * every INTERVAL ms and always reschedules itself, so it keeps running until the view is detached.
 * startAutoScroll removes any pending copy before posting, so repeated calls never stack tasks.
 */
package com.weltelor.chenaxiu.widget.scrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager：startAutoScroll() 后每隔几秒翻到下一页，最后一页之后回到第一页。
 */
public class AutoScrollViewPager extends ViewPager {

	private static final long INTERVAL = 4000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {

		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				int next = getCurrentItem() + 1;
				// After the last page it jumps to 0 without animation. With 3 pages on page 2,
				// next is 3, so it goes to page 0 unsmoothed. With fewer than two pages it does
				// not move but still reschedules.
				setCurrentItem(next < count ? next : 0, next < count);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the task on detach is the only thing that stops the self-rescheduling loop.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
