/*
 * Server answer describing the newest app release: whether a newer build exists, whether updating
 * is forced, where to download it and its display name.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 应用的最新版本
 */
public class Version extends BaseModel {

	private static final long serialVersionUID = 2039119943687723725L;
	/**
	 * int rather than boolean for both flags; this class gives the numbers no meaning, and 0 is
	 * what an absent value becomes.
	 */
	private int latest;
	private int force;
	private String downloadUrl;
	private String verName;

	public int getLatest() {
		return latest;
	}

	public void setLatest(int latest) {
		this.latest = latest;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

}
