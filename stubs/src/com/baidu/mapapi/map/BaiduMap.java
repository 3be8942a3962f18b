/*
 * Stand-in for the Baidu Map SDK's BaiduMap (a renderer): keeps the map
 * status (centre and zoom), the markers, the InfoWindow and the location
 * layer, and shows them as child views of its MapView. Points are placed by a
 * simple linear projection around the centre: at zoom z one degree is
 * 111319.5 * 2^(z - 18) pixels (about one metre per pixel at zoom 18), in
 * both directions, north up. Status updates take effect at once (no
 * animation). A click on a marker's view calls the OnMarkerClickListener
 * with that Marker.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {

		/** @return true when the click is consumed */
		boolean onMarkerClick(Marker marker);
	}

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;
	private static final double PX_PER_DEGREE_AT_18 = 40075016.0 / 360;
	private static final int MY_LOCATION_DP = 16;

	private final MapView mapView;
	private LatLng center = new LatLng(39.915, 116.404);
	private float zoom = 12;
	/** The markers' views; each view's tag is its Marker. */
	private final List<View> markerViews = new ArrayList<View>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private View myLocationView;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** Adds a marker (the only overlay kind here) and shows it. */
	public Marker addOverlay(MarkerOptions options) {
		final Marker marker = new Marker(options.position);
		ImageView view = new ImageView(mapView.getContext());
		view.setImageResource(options.icon.resourceId);
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		markerViews.add(view);
		mapView.addMapChild(view, wrapContent());
		return marker;
	}

	/** Removes every marker and the InfoWindow; the location layer stays. */
	public void clear() {
		for (View view : markerViews) {
			mapView.removeView(view);
		}
		markerViews.clear();
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	/** Shows the window's view on the map, replacing any window shown before. */
	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
		}
		infoWindow = window;
		mapView.addMapChild(window.view, wrapContent());
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateMyLocationView();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		updateMyLocationView();
	}

	void zoomBy(float delta) {
		zoom = clampZoom(zoom + delta);
		placeViews();
	}

	private void apply(MapStatusUpdate update) {
		if (update.bounds != null) {
			center = update.bounds.getCenter();
			zoom = zoomToFit(update.bounds);
		}
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = clampZoom(update.zoom);
		}
		placeViews();
	}

	private float zoomToFit(LatLngBounds bounds) {
		double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		int width = mapView.getWidth() > 0 ? mapView.getWidth()
				: mapView.getResources().getDisplayMetrics().widthPixels;
		int height = mapView.getHeight() > 0 ? mapView.getHeight()
				: mapView.getResources().getDisplayMetrics().heightPixels;
		if (latSpan <= 0 && lngSpan <= 0) {
			return zoom;
		}
		// 80% of the view, so that the markers stay inside it
		double pxPerDegree = 0.8 * Math.min(lngSpan > 0 ? width / lngSpan : Double.MAX_VALUE,
				latSpan > 0 ? height / latSpan : Double.MAX_VALUE);
		double fit = 18 + Math.log(pxPerDegree / PX_PER_DEGREE_AT_18) / Math.log(2);
		return clampZoom((float) Math.floor(fit));
	}

	private static float clampZoom(float value) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
	}

	private void updateMyLocationView() {
		boolean show = myLocationEnabled && myLocationData != null;
		if (show && myLocationView == null) {
			// Only a plain dot is drawn; the real location layer also draws an accuracy circle
			// around it.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFF3385FF);
			dot.setStroke(2, 0xFFFFFFFF);
			myLocationView = new View(mapView.getContext());
			myLocationView.setBackground(dot);
			int size = (int) (MY_LOCATION_DP * mapView.getResources().getDisplayMetrics().density);
			mapView.addMapChild(myLocationView, new FrameLayout.LayoutParams(size, size));
		} else if (!show && myLocationView != null) {
			mapView.removeView(myLocationView);
			myLocationView = null;
		}
		placeViews();
	}

	/** Lays the map's child views out at their points (called after the MapView's own layout). */
	void placeViews() {
		if (myLocationView != null) {
			LatLng point = new LatLng(myLocationData.latitude, myLocationData.longitude);
			place(myLocationView, point, myLocationView.getMeasuredHeight() / 2);
		}
		for (View view : markerViews) {
			place(view, ((Marker) view.getTag()).position, 0);
		}
		if (infoWindow != null) {
			View view = infoWindow.view;
			place(view, infoWindow.position, infoWindow.yOffset);
			view.offsetLeftAndRight(Math.max(-view.getLeft(), Math.min(0, mapView.getWidth() - view.getRight())));
			view.offsetTopAndBottom(Math.max(-view.getTop(), Math.min(0, mapView.getHeight() - view.getBottom())));
		}
	}

	/** Places the view centred horizontally on the point, its bottom yOffset pixels below it. */
	private void place(View view, LatLng point, int yOffset) {
		double pxPerDegree = PX_PER_DEGREE_AT_18 * Math.pow(2, zoom - 18);
		int x = (int) Math.round(mapView.getWidth() / 2.0
				+ (point.longitude - center.longitude) * pxPerDegree);
		int y = (int) Math.round(mapView.getHeight() / 2.0
				- (point.latitude - center.latitude) * pxPerDegree);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		int left = x - width / 2;
		int top = y + yOffset - height;
		view.layout(left, top, left + width, top + height);
	}

	private static FrameLayout.LayoutParams wrapContent() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
