/*
 * Stand-in for the Baidu Map SDK's MapView (a renderer): a FrameLayout that
 * can be inflated from XML. It draws no tiles (a plain map-coloured
 * background) but shows what the app puts on its BaiduMap: each marker as an
 * ImageView child (tag: the Marker), the InfoWindow's view, the user's
 * location as a dot, and zoom controls, placed by BaiduMap around the map
 * status centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

	private static final int BACKGROUND = 0xFFEFEBE2;

	private final BaiduMap map;
	private final ZoomControls zoomControls;

	/**
	 * Only the XML constructor exists here; the real MapView can also be built in code from a
	 * Context.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(BACKGROUND);
		map = new BaiduMap(this);
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.zoomBy(1);
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.zoomBy(-1);
			}
		});
		addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	/** Nothing to pause: the stand-in has no rendering thread. */
	public void onPause() {
	}

	/** Nothing to resume: the stand-in has no rendering thread. */
	public void onResume() {
	}

	/** Releases the map: its overlays and views are removed. */
	public void onDestroy() {
		map.clear();
		map.setMyLocationEnabled(false);
		removeAllViews();
	}

	/** Adds a view that BaiduMap places, below the zoom controls. */
	void addMapChild(View child, LayoutParams params) {
		addView(child, indexOfChild(zoomControls), params);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.placeViews();
	}
}
