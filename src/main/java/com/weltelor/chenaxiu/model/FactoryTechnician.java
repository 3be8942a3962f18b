/*
 * Serializable record of one technician with a name, a photo and profile text, all Strings that
 * stay null until set.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 维修店的技师
 */
public class FactoryTechnician extends BaseModel {

	private static final long serialVersionUID = 1980241222855773942L;
	private String technicianName;
	/**
	 * photo is a plain String, and this class neither loads nor checks it.
	 */
	private String photo;
	private String profile;

	public String getTechnicianName() {
		return technicianName;
	}

	public void setTechnicianName(String technicianName) {
		this.technicianName = technicianName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

}
