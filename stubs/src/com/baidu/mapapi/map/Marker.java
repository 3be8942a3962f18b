/*
 * Stand-in for the Baidu Map SDK's Marker: a marker that BaiduMap.addOverlay
 * put on the map. It is shown as an ImageView child of the MapView whose tag
 * is this Marker; clicking that view calls the map's OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

	/**
	 * The position is fixed here; the real Marker has setPosition and remove.
	 */
	final LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
