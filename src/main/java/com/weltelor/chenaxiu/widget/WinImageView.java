/*
 * An ImageView that gives press feedback. It shrinks to 95% and fades to 80% alpha on ACTION_DOWN,
 * and restores both on up or cancel. The event then goes on to ImageView, so normal click
 * detection still runs. setClickListener wraps the class's own ClickListener in a standard
 * OnClickListener.
 */
package com.weltelor.chenaxiu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 带按下效果的图片按钮：按下时缩小、变暗，松开后恢复；点击交给 {@link ClickListener}。
 */
public class WinImageView extends ImageView {

	private static final float PRESSED_SCALE = 0.95f;
	private static final float PRESSED_ALPHA = 0.8f;

	public WinImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickListener(final ClickListener listener) {
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setScaleX(PRESSED_SCALE);
			setScaleY(PRESSED_SCALE);
			setAlpha(PRESSED_ALPHA);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setScaleX(1f);
			setScaleY(1f);
			setAlpha(1f);
			break;
		default:
			break;
		}
		// The visual reset comes before the superclass call, so on ACTION_UP the view is back to
		// normal by the time its click fires.
		return super.onTouchEvent(event);
	}

	public interface ClickListener {
		void onClick(View view);
	}
}
