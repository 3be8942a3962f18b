/*
 * Stand-in for DrivingRouteOverlay of Baidu's open-source map demo package
 * (com.baidu.mapapi.overlayutil): shows a DrivingRouteLine on a BaiduMap as
 * its route nodes, a start marker (node 0) and a terminal marker (node 1),
 * with the icons of getStartMarker() / getTerminalMarker() (defaults: the
 * app's R.drawable.icon_location and R.drawable.map_car_gray). Set it as the
 * map's OnMarkerClickListener so that a click on a node marker calls
 * onRouteNodeClick(index).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.weltelor.chenaxiu.R;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap baiduMap;
	private DrivingRouteLine routeLine;
	/** The node markers on the map; the index is the route node index. */
	private final List<Marker> nodeMarkers = new ArrayList<Marker>();

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	/** Adds the start and terminal markers of the route set by setData. */
	public void addToMap() {
		// Unlike the Baidu demo's OverlayManager.addToMap, which first removes what it added
		// before, this stub only appends and draws no route line: a second call leaves four
		// markers, and clicks on the new pair pass 2 and 3 to onRouteNodeClick.
		nodeMarkers.add(baiduMap.addOverlay(new MarkerOptions().icon(getStartMarker())
				.position(routeLine.getStarting().getLocation())));
		nodeMarkers.add(baiduMap.addOverlay(new MarkerOptions().icon(getTerminalMarker())
				.position(routeLine.getTerminal().getLocation())));
	}

	/** Moves and zooms the map so that the route's markers (added by addToMap) fit in the view. */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker marker : nodeMarkers) {
			builder.include(marker.getPosition());
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	public BitmapDescriptor getStartMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_location);
	}

	public BitmapDescriptor getTerminalMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.map_car_gray);
	}

	/**
	 * Called when the marker of route node i (0 start, 1 terminal) is clicked.
	 *
	 * @return true when the click is consumed; false here
	 */
	public boolean onRouteNodeClick(int i) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = nodeMarkers.indexOf(marker);
		if (index < 0) {
			return false;
		}
		return onRouteNodeClick(index);
	}
}
