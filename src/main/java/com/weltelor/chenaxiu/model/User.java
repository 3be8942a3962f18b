/*
 * Serializable account record for a car owner: ids, names, phone, avatar, car details and
 * chat-service credentials. Apart from plain getters and setters, its only behaviour is toString,
 * which builds a debug line from the fields.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 用户（车主）
 */
public class User extends BaseModel {

	/**
	 * Fixed value so serialized instances remain readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 3641603982383516984L;
	/**
	 * Plain int, so an unset id reads as 0 rather than null.
	 */
	private int customerId;
	private String accessUuid;
	private String userName;
	private String nickName;
	private String mobilePhone;
	private String avatar;
	private String carBrand;
	private String carSerie;
	private String carLogoUrl;
	private String imUserName;
	/**
	 * Stored in plain text like every other field; toString is the only place that leaves it out.
	 */
	private String imPassword;

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getAccessUuid() {
		return accessUuid;
	}

	public void setAccessUuid(String accessUuid) {
		this.accessUuid = accessUuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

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

	public String getCarLogoUrl() {
		return carLogoUrl;
	}

	public void setCarLogoUrl(String carLogoUrl) {
		this.carLogoUrl = carLogoUrl;
	}

	public String getImUserName() {
		return imUserName;
	}

	public void setImUserName(String imUserName) {
		this.imUserName = imUserName;
	}

	public String getImPassword() {
		return imPassword;
	}

	public void setImPassword(String imPassword) {
		this.imPassword = imPassword;
	}

	@Override
	public String toString() {
		// Lists every field except imPassword, so logging or printing a User does not include that
		// value; null fields print as the word null.
		return "User [customerId=" + customerId + ", accessUuid=" + accessUuid
				+ ", userName=" + userName + ", nickName=" + nickName
				+ ", mobilePhone=" + mobilePhone + ", avatar=" + avatar
				+ ", carBrand=" + carBrand + ", carSerie=" + carSerie
				+ ", carLogoUrl=" + carLogoUrl + ", imUserName=" + imUserName + "]";
	}

}
