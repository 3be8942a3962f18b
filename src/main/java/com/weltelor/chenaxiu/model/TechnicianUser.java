/*
 * Serializable profile of one technician: identity, photo, description, brands served, address,
 * contact names and the aggregate rating with its comment count. It only stores values; the score
 * and count are taken as given and never recomputed here.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 技师（专家）
 */
public class TechnicianUser extends BaseModel {

	private static final long serialVersionUID = 3856957380441106267L;
	private int technicianId;
	private String name;
	private String photo;
	/**
	 * Stored separately from photo; this class never combines them, so building a full image
	 * address is left to the caller.
	 */
	private String imgPrefix;
	private String profile;
	/**
	 * One String rather than a list; if it holds several brands, splitting them is up to the
	 * caller.
	 */
	private String carBrands;
	private String address;
	private String imUserName;
	private String mobilePhone;
	/**
	 * Boxed Float so a technician without any rating can carry null instead of a misleading 0.
	 */
	private Float compositeScore;
	/**
	 * Plain int, so an absent value reads as 0 comments; it is not tied to compositeScore by any
	 * check here.
	 */
	private int commentCount;

	public int getTechnicianId() {
		return technicianId;
	}

	public void setTechnicianId(int technicianId) {
		this.technicianId = technicianId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getImgPrefix() {
		return imgPrefix;
	}

	public void setImgPrefix(String imgPrefix) {
		this.imgPrefix = imgPrefix;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getCarBrands() {
		return carBrands;
	}

	public void setCarBrands(String carBrands) {
		this.carBrands = carBrands;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImUserName() {
		return imUserName;
	}

	public void setImUserName(String imUserName) {
		this.imUserName = imUserName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public Float getCompositeScore() {
		return compositeScore;
	}

	public void setCompositeScore(Float compositeScore) {
		this.compositeScore = compositeScore;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

}
