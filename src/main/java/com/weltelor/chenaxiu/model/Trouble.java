/*
 * Plain data holder for one reported problem: customer id, voice link, location text, free text,
 * type codes, distance, creation date, state code and car brand and series. Each setter stores its
 * value unchanged with no checks, and toString lists the fields for logging.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.util.Date;

public class Trouble extends BaseModel {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -5759491333518211030L;
	private int troubleId;
	private int customerId;
	/**
	 * voiceUrl, location and textContent are kept as raw strings; null and empty values are stored
	 * as given.
	 */
	private String voiceUrl;
	private String location;
	private String textContent;
	private int factoryType;
	private int orderType;
	/**
	 * An int defaulting to 0, so an unset distance reads the same as a stored 0.
	 */
	private int distance;
	private Date createdOn;
	/**
	 * Defaults to 0 until setTroubleState is called; any int is accepted.
	 */
	private int troubleState;
	
	
	
	/**
	 * carBrand and carSerie have their own accessors and are also included at the end of toString.
	 */
	private String carBrand;
	private String carSerie;
	
	

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarSerie() {
		return carSerie;
	}

	public void setCarSerie(String carSerie) {
		this.carSerie = carSerie;
	}

	public int getTroubleId() {
		return troubleId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public String getTextContent() {
		return textContent;
	}

	public int getFactoryType() {
		return factoryType;
	}

	public int getOrderType() {
		return orderType;
	}

	public int getDistance() {
		return distance;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setTroubleId(int troubleId) {
		this.troubleId = troubleId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public void setFactoryType(int factoryType) {
		this.factoryType = factoryType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getTroubleState() {
		return troubleState;
	}

	public void setTroubleState(int troubleState) {
		this.troubleState = troubleState;
	}

	/**
	 * createdOn is rendered through Date.toString, and a null date or string prints as "null".
	 */
	@Override
	public String toString() {
		return "Trouble [troubleId=" + troubleId + ", customerId=" + customerId
				+ ", voiceUrl=" + voiceUrl + ", location=" + location
				+ ", textContent=" + textContent + ", factoryType="
				+ factoryType + ", orderType=" + orderType + ", distance="
				+ distance + ", createdOn=" + createdOn + ", troubleState="
				+ troubleState + ", carBrand=" + carBrand + ", carSerie="
				+ carSerie + "]";
	}

}
