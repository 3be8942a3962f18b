/*
 * Category picker shown as a full activity. On creation the two button rows slide up together, and
 * the close button spins into place. Tapping any of the five category buttons reaches onClick,
 * which opens HomeActivity with the matching category text and closes this screen. Pressing the
 * close button spins it back and finishes.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.widget.WinImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 展示各个category的选择界面
 * 
 */
@ContentView(R.layout.dialog_repair_car_category_layout)
public class RepairCarDialog extends BaseActivity implements WinImageView.ClickListener {

	@ViewInject(R.id.btn_close)
	private ImageView btn_close;
	@ViewInject(R.id.btn_maintenance) // 保养
	private WinImageView btn_maintenance;
	@ViewInject(R.id.btn_repair) // 修车
	private WinImageView btn_repair;
	@ViewInject(R.id.btn_tire) // 换胎
	private WinImageView btn_tire;
	@ViewInject(R.id.btn_cosmetology) // 美容
	private WinImageView btn_cosmetology;
	@ViewInject(R.id.btn_spray) // 钣喷
	private WinImageView btn_spray;

	@ViewInject(R.id.layout_first_line) // 布局
	private LinearLayout layout_first_line;
	@ViewInject(R.id.layout_second_line) // 布局
	private LinearLayout layout_second_line;

	private AnimationSet animationSet;
	/**
	 * onClick picks entries by index (0 保养, 1 美容, 2 轮胎, 3 钣喷, 4 修车), so reordering this array
	 * changes which category each button sends.
	 */
	private String[] categorys = { "保养", "美容", "轮胎", "钣喷", "修车" };

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 两行category自下而上滑入
		animationSet = new AnimationSet(true);
		// Moves from ten times the view's own height below its place up to its place over 500 ms;
		// the one set is started on both rows so they slide in step.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 10f, Animation.RELATIVE_TO_SELF,
				0f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);

		layout_first_line.startAnimation(animationSet);
		layout_second_line.startAnimation(animationSet);

		// 设置每个category的点击事件
		btn_maintenance.setClickListener(this);
		btn_tire.setClickListener(this);
		btn_repair.setClickListener(this);
		btn_spray.setClickListener(this);
		btn_cosmetology.setClickListener(this);

		// 关闭按钮 添加点击事件
		btn_close.setAnimation(createHintSwitchAnimation(true));
		// Press replays the forward spin and release plays the reverse spin and then calls finish;
		// returning true consumes the gesture so ACTION_UP is delivered here.
		btn_close.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, MotionEvent event) {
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
					handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.startAnimation(createHintSwitchAnimation(false));
							finish();
						}
					});
					break;
				}

				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// An unmatched id falls to default, which still starts HomeActivity, just without a
		// category extra.
		Intent intent = new Intent(this, HomeActivity.class);
		switch (v.getId()) {
		case R.id.btn_repair:// 修车
			intent.putExtra("category", categorys[4]);
			break;
		case R.id.btn_maintenance: // 保养
			intent.putExtra("category", categorys[0]);
			break;
		case R.id.btn_cosmetology: // 美容
			intent.putExtra("category", categorys[1]);
			break;
		case R.id.btn_tire:// 轮胎
			intent.putExtra("category", categorys[2]);
			break;
		case R.id.btn_spray: // 钣喷
			intent.putExtra("category", categorys[3]);
			break;
		default:
			break;
		}
		startActivity(intent);

		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置关闭按钮的动画
	 * 
	 * @param goForward
	 * @return
	 */
	private static Animation createHintSwitchAnimation(boolean goForward) {
		// Forward turns from 120° to 0°, otherwise from 0° to 120°, around the view's centre over
		// 300 ms with deceleration; fillAfter keeps the end angle after the animation stops.
		int startDegree = goForward ? 120 : 0;
		int endDegree = goForward ? 0 : 120;
		Animation animation = new RotateAnimation(startDegree, endDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setStartOffset(0);
		animation.setDuration(300);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}
}
