/*
 * Stand-in for the Baidu Location SDK's BDLocation: one position fix as made
 * by the stand-in LocationClient.
 */
package com.baidu.location;

public class BDLocation {

	/** The SDK's code for a successful network fix. */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String city;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, float radius, String city, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** City name, or null when the option did not ask for the address. */
	public String getCity() {
		return city;
	}

	/** Full address, or null when the option did not ask for the address. */
	public String getAddrStr() {
		return addrStr;
	}
}
