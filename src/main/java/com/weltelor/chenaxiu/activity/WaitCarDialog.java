/*
 * Shows a screen whose only control is a close button that rotates about its centre when touched
 * and then closes the screen. Touch-down plays a rotation from 120 degrees back to 0, and touch-up
 * plays the reverse and finishes the activity, both queued through a Handler on the main thread;
 * createHintSwitchAnimation builds both directions.
 */
package com.weltelor.chenaxiu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_wait_layout)
public class WaitCarDialog extends BaseActivity {

	@ViewInject(R.id.btn_close)
	private ImageView btn_close;
	private AnimationSet animationSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		animationSet = new AnimationSet(true);
		// Slides from ten times the view's own height below its place up to its place, over 500
		// ms; it is added to animationSet only.
		TranslateAnimation tlAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 10f, Animation.RELATIVE_TO_SELF,
				0f);
		tlAnimation.setDuration(500);
		animationSet.addAnimation(tlAnimation);
		// Attaches the 120-to-0 rotation, so the button ends at its resting angle when first
		// drawn.
		btn_close.setAnimation(createHintSwitchAnimation(true));
		btn_close.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, MotionEvent event) {

				// Returning true for every action claims the whole gesture, so ACTION_UP is
				// delivered here after ACTION_DOWN.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.startAnimation(createHintSwitchAnimation(true));
						}
					});
					
					break;
				case MotionEvent.ACTION_UP:
					Handler handler1 = new Handler();
					handler1.post(new Runnable() {
						@Override
						public void run() {
							// finish() is called in the same posted task, straight after the
							// rotation is started.
							view.startAnimation(createHintSwitchAnimation(false));
							finish();
						}
					});
				
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * When expanded is true it rotates 120 to 0 degrees, and when false 0 to 120, pivoting on the
	 * view's centre over 300 ms with deceleration; fillAfter keeps the final angle after the
	 * animation ends.
	 */
	private static Animation createHintSwitchAnimation(boolean expanded) {
		Animation animation = new RotateAnimation(expanded ? 120 : 0,
				expanded ? 0 : 120, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setDuration(300);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

}
