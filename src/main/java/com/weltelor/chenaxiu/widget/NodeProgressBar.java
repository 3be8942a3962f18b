/*
 * A plain View with no drawing or behaviour beyond what View itself provides.
 */
package com.weltelor.chenaxiu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页地图下方进度条的节点层，只在布局中占位。
 */
public class NodeProgressBar extends View {

	public NodeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
