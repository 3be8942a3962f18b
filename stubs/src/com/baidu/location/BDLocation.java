/*
 * Stand-in for the Baidu Location SDK's BDLocation: one position fix as made
 * by the stand-in LocationClient (always a successful network fix, accurate
 * to 40 m).
 */
package com.baidu.location;

public class BDLocation {

	/** The SDK's code for a successful network fix. */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	/**
	 * This always returns 161; the real SDK also reports other types, such as GPS fixes and
	 * failure codes.
	 */
	public int getLocType() {
		return TypeNetWorkLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return 40.0f;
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
