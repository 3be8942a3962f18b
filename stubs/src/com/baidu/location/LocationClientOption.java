/*
 * Stand-in for the Baidu Location SDK's LocationClientOption: the settings
 * the app gives the LocationClient. Only isNeedAddress changes what the
 * stand-in delivers; the others are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	/** Location modes, in the SDK's spelling. */
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	String prodName;
	boolean isNeedAddress;
	int timeOut = 12000;
	boolean ignoreCacheException = true;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/** Capital S as in the SDK. */
	public void SetIgnoreCacheException(boolean ignore) {
		this.ignoreCacheException = ignore;
	}
}
