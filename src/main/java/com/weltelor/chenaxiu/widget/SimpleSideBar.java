/*
 * Draws the 26 letters evenly down the view and turns touches into letter selections. choose is
 * the highlighted index, or -1 for none; touches and setSelectedLetter both update it and redraw.
 * While a finger is down, each move onto a new letter notifies the listener and shows that letter
 * in the optional hint TextView. Lifting or cancelling hides the hint but keeps the highlight.
 */
package com.weltelor.chenaxiu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的 A-Z 索引条：触摸到某个字母时通知监听器，并在提示 TextView 中显示该字母。
 */
public class SimpleSideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text size is 12 scaled pixels, so it follows the user's font-size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** 高亮列表当前位置对应的字母 */
	public void setSelectedLetter(char letter) {
		// Case does not matter. Characters outside A–Z, such as '#' giving a negative index, are
		// ignored, and the letter already chosen skips the redraw.
		int index = Character.toUpperCase(letter) - 'A';
		if (index >= 0 && index < LETTERS.length && index != choose) {
			choose = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slot, with its baseline a quarter slot above the slot's
		// bottom. A 520 px view has 20 px slots, so "A" is drawn at y=15.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#60bdb7") : Color.parseColor("#666666"));
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Y maps proportionally to an index. y=105 in a 520 px view gives 105/520*26=5.25, so
		// index 5, "F". Touches above or below the view fall outside 0..25 and are ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			if (index >= 0 && index < LETTERS.length
					&& (index != choose || event.getAction() == MotionEvent.ACTION_DOWN)) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
