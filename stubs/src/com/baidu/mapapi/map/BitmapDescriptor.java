/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker image, here the
 * id of a drawable resource.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
