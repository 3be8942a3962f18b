/*
 * Serializable record for one repair shop: identity, address, phone numbers, chat user name,
 * texts, hours, scores, lowest price, photos, and nested lists of technicians and service prices.
 * Every field is exposed through plain getters and setters. The nested lists hold BaseModel
 * subclasses, so the record serializes as a whole as long as the list objects themselves are
 * Serializable.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.util.List;

/**
 * 维修店
 */
public class Factory extends BaseModel {

	private static final long serialVersionUID = 445363681616962641L;
	private int factoryId;
	private String factoryName;
	private String address;
	/**
	 * location is a free-form String; nothing in this class parses or checks it.
	 */
	private String location;
	private String logoUrl;
	private String imgPrefix;
	private String phoneNumber;
	private String mobilePhone;
	private String imUserName;
	private String notice;
	private String profile;
	/**
	 * The opening and closing times are kept as Strings, so this class neither compares nor
	 * formats them.
	 */
	private String openingTime;
	private String closingTime;
	/**
	 * carBrands is a single String, not a list like photosList.
	 */
	private String carBrands;
	/**
	 * The four scores are boxed Float, so each can be null when unset, and unboxing a null score
	 * to float throws NullPointerException.
	 */
	private Float compositeScore;
	private Float priceScore;
	private Float serviceScore;
	private Float technicalScore;
	/**
	 * A primitive double, so an unset lowest price reads as 0, not null.
	 */
	private double lowestPrice;
	/**
	 * An int, not a boolean, so any integer value can be stored.
	 */
	private int isSnatch;
	/**
	 * Defaults to false when it is never set.
	 */
	private boolean cooparate;
	/**
	 * The setters store the list reference and the getters return it, so changes made through a
	 * returned list alter this record.
	 */
	private List<String> photosList;
	/**
	 * Default Java serialization uses field names, so renaming factoryTechinicianLst or
	 * factoryServicePriceLst changes the serialized form of this class.
	 */
	private List<FactoryTechnician> factoryTechinicianLst;
	private List<FactoryServicePrice> factoryServicePriceLst;

	public int getFactoryId() {
		return factoryId;
	}

	public void setFactoryId(int factoryId) {
		this.factoryId = factoryId;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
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

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getImUserName() {
		return imUserName;
	}

	public void setImUserName(String imUserName) {
		this.imUserName = imUserName;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(String openingTime) {
		this.openingTime = openingTime;
	}

	public String getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(String closingTime) {
		this.closingTime = closingTime;
	}

	public String getCarBrands() {
		return carBrands;
	}

	public void setCarBrands(String carBrands) {
		this.carBrands = carBrands;
	}

	public Float getCompositeScore() {
		return compositeScore;
	}

	public void setCompositeScore(Float compositeScore) {
		this.compositeScore = compositeScore;
	}

	public Float getPriceScore() {
		return priceScore;
	}

	public void setPriceScore(Float priceScore) {
		this.priceScore = priceScore;
	}

	public Float getServiceScore() {
		return serviceScore;
	}

	public void setServiceScore(Float serviceScore) {
		this.serviceScore = serviceScore;
	}

	public Float getTechnicalScore() {
		return technicalScore;
	}

	public void setTechnicalScore(Float technicalScore) {
		this.technicalScore = technicalScore;
	}

	public double getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(double lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public int getIsSnatch() {
		return isSnatch;
	}

	public void setIsSnatch(int isSnatch) {
		this.isSnatch = isSnatch;
	}

	public boolean isCooparate() {
		return cooparate;
	}

	public void setCooparate(boolean cooparate) {
		this.cooparate = cooparate;
	}

	public List<String> getPhotosList() {
		return photosList;
	}

	public void setPhotosList(List<String> photosList) {
		this.photosList = photosList;
	}

	public List<FactoryTechnician> getFactoryTechinicianLst() {
		return factoryTechinicianLst;
	}

	public void setFactoryTechinicianLst(List<FactoryTechnician> factoryTechinicianLst) {
		this.factoryTechinicianLst = factoryTechinicianLst;
	}

	public List<FactoryServicePrice> getFactoryServicePriceLst() {
		return factoryServicePriceLst;
	}

	public void setFactoryServicePriceLst(List<FactoryServicePrice> factoryServicePriceLst) {
		this.factoryServicePriceLst = factoryServicePriceLst;
	}

}
