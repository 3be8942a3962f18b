/*
 * Serializable pair of a brand name and its first letter, both plain Strings that stay null until
 * set.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 汽车品牌
 */
public class CarBrand extends BaseModel {

	private static final long serialVersionUID = 457380681191578133L;
	private String brand;
	/**
	 * A String rather than a char, so it may hold more than one character, or be null.
	 */
	private String firstLetter;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

}
