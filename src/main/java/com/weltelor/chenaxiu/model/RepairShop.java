/*
 * Plain data holder for one repair shop record, filled and read through matching getter and setter
 * pairs that store and return each value unchanged, with no validation, conversion or derived
 * fields. Nothing here ties one field to another. The same object can be written and read in any
 * order, and toString reports the fields in one fixed order for logging.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

public class RepairShop extends BaseModel {

	/**
	 * Defaults to 0 until setRepairShopId is called, so an unset id cannot be told apart from a
	 * stored 0.
	 */
	private int repairShopId;
	private String repairShopName;
	private String individualityDesc;
	/**
	 * strartBusTime, beginBusTime and endBusTime are raw strings that are never parsed here, so
	 * any format, an empty string or null is kept and returned exactly as set.
	 */
	private String strartBusTime;
	private int busArea;
	private int technicianCnt;
	private String beginBusTime;
	private String endBusTime;
	private String qualification;
	private String integrity;
	private String welcomeDegree;
	private String address;
	/**
	 * longitude and dimensionality default to 0.0, and their setters accept any double, NaN
	 * included, without a range check.
	 */
	private double longitude;
	private double dimensionality;
	private String bossName;
	private String bossCardId;
	private String repairShopDesc;
	private String province;
	private String city;
	private String telphone;
	private String shopphone;
	/**
	 * Defaults to 0.0 and is only ever assigned through setCardistance; nothing in this class
	 * computes it from the coordinate fields.
	 */
	private double cardistance;
	private String imageurl;
	private String projectId;
	private String lastmodifTime;
	/**
	 * Defaults to 0.0; any double is stored as given, with no bounds applied.
	 */
	private double score;
	private String cartype;
	private int pingjiacount;
	
	public int getRepairShopId() {
		return repairShopId;
	}
	/**
	 * Every setter here assigns directly: negative values, duplicates across objects and null
	 * strings are all accepted.
	 */
	public void setRepairShopId(int repairShopId) {
		this.repairShopId = repairShopId;
	}
	public String getRepairShopName() {
		return repairShopName;
	}
	public void setRepairShopName(String repairShopName) {
		this.repairShopName = repairShopName;
	}
	public String getIndividualityDesc() {
		return individualityDesc;
	}
	public void setIndividualityDesc(String individualityDesc) {
		this.individualityDesc = individualityDesc;
	}
	public String getStrartBusTime() {
		return strartBusTime;
	}
	public void setStrartBusTime(String strartBusTime) {
		this.strartBusTime = strartBusTime;
	}
	public int getBusArea() {
		return busArea;
	}
	/**
	 * busArea and technicianCnt are plain ints, so negative counts pass through unchanged.
	 */
	public void setBusArea(int busArea) {
		this.busArea = busArea;
	}
	public int getTechnicianCnt() {
		return technicianCnt;
	}
	public void setTechnicianCnt(int technicianCnt) {
		this.technicianCnt = technicianCnt;
	}
	public String getBeginBusTime() {
		return beginBusTime;
	}
	public void setBeginBusTime(String beginBusTime) {
		this.beginBusTime = beginBusTime;
	}
	public String getEndBusTime() {
		return endBusTime;
	}
	public void setEndBusTime(String endBusTime) {
		this.endBusTime = endBusTime;
	}
	public String getQualification() {
		return qualification;
	}
	public void setQualification(String qualification) {
		this.qualification = qualification;
	}
	public String getIntegrity() {
		return integrity;
	}
	public void setIntegrity(String integrity) {
		this.integrity = integrity;
	}
	public String getWelcomeDegree() {
		return welcomeDegree;
	}
	public void setWelcomeDegree(String welcomeDegree) {
		this.welcomeDegree = welcomeDegree;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getDimensionality() {
		return dimensionality;
	}
	public void setDimensionality(double dimensionality) {
		this.dimensionality = dimensionality;
	}
	public String getBossName() {
		return bossName;
	}
	public void setBossName(String bossName) {
		this.bossName = bossName;
	}
	public String getBossCardId() {
		return bossCardId;
	}
	public void setBossCardId(String bossCardId) {
		this.bossCardId = bossCardId;
	}
	public String getRepairShopDesc() {
		return repairShopDesc;
	}
	public void setRepairShopDesc(String repairShopDesc) {
		this.repairShopDesc = repairShopDesc;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public double getCardistance() {
		return cardistance;
	}
	public void setCardistance(double cardistance) {
		this.cardistance = cardistance;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getLastmodifTime() {
		return lastmodifTime;
	}
	public void setLastmodifTime(String lastmodifTime) {
		this.lastmodifTime = lastmodifTime;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public String getShopphone() {
		return shopphone;
	}
	public void setShopphone(String shopphone) {
		this.shopphone = shopphone;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	/**
	 * Builds the text by string concatenation. Null fields appear as "null", and doubles appear
	 * through Double.toString, so an unset longitude prints "longitude=0.0" and a score of 4.5
	 * prints "score=4.5".
	 */
	@Override
	public String toString() {
		return "RepairShop [repairShopId=" + repairShopId
				+ ", repairShopName=" + repairShopName
				+ ", individualityDesc=" + individualityDesc
				+ ", strartBusTime=" + strartBusTime + ", busArea=" + busArea
				+ ", technicianCnt=" + technicianCnt + ", beginBusTime="
				+ beginBusTime + ", endBusTime=" + endBusTime
				+ ", qualification=" + qualification + ", integrity="
				+ integrity + ", welcomeDegree=" + welcomeDegree + ", address="
				+ address + ", longitude=" + longitude + ", dimensionality="
				+ dimensionality + ", bossName=" + bossName + ", bossCardId="
				+ bossCardId + ", repairShopDesc=" + repairShopDesc
				+ ", province=" + province + ", city=" + city + ", telphone="
				+ telphone + ", shopphone=" + shopphone + ", cardistance="
				+ cardistance + ", imageurl=" + imageurl + ", projectId="
				+ projectId + ", lastmodifTime=" + lastmodifTime + ", score="
				+ score + ", cartype=" + cartype + "]";
	}
	
}
