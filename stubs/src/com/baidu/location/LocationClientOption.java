/*
 * Stand-in for the Baidu Location SDK's LocationClientOption: the settings
 * the app gives the LocationClient. Only isNeedAddress changes what the
 * stand-in delivers; the other settings are taken and have no effect.
 */
package com.baidu.location;

public class LocationClientOption {

	/** Location modes, in the SDK's spelling. */
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setTimeOut(int timeOut) {
	}

	/** Capital S as in the SDK. */
	public void SetIgnoreCacheException(boolean ignore) {
	}
}
