/*
 * Holds a staff id and a station id, the two values this QR code model carries; both are 0 until
 * set, and toString prints them.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 二维码 model
 * 
 */
public class Qrcode extends BaseModel {

	private int staffId;

	private int stationId;

	public int getStaffId() {
		return staffId;
	}

	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	@Override
	public String toString() {
		return "Qrcode [staffId=" + staffId + ", stationId=" + stationId + "]";
	}
}
