/*
 * Serializable holder for one gas station's details, passed between screens as an Intent extra;
 * CaptureActivity reads getStationId from it to check that a scanned code belongs to the chosen
 * station and to create the order there.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.math.BigDecimal;

/**
 * 加油站
 */
public class GasStation extends BaseModel {

	private static final long serialVersionUID = 792723338049442009L;
	private int stationId;
	private String name;
	private String address;
	private String location;
	/**
	 * Stored apart from imgPrefix; this class never joins the two, so any combining is done by
	 * whoever displays the logo or images.
	 */
	private String logoUrl;
	private String imgPrefix;
	/**
	 * BigDecimal keeps the rate as an exact decimal instead of a binary floating approximation; it
	 * stays null until set, unlike the int id, which defaults to 0.
	 */
	private BigDecimal discountRate;

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getImgPrefix() {
		return imgPrefix;
	}

	public void setImgPrefix(String imgPrefix) {
		this.imgPrefix = imgPrefix;
	}

	public BigDecimal getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(BigDecimal discountRate) {
		this.discountRate = discountRate;
	}

}
