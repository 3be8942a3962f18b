/*
 * Adds nothing to SimpleSideBar except its own listener interface. That interface extends the
 * parent's, so its implementations are accepted by setOnTouchingLetterChangedListener.
 */
package com.weltelor.chenaxiu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 品牌列表右侧的 A-Z 索引条，与 SimpleSideBar 相同。
 */
public class MyLetterListView extends SimpleSideBar {

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnTouchingLetterChangedListener extends SimpleSideBar.OnTouchingLetterChangedListener {
	}
}
