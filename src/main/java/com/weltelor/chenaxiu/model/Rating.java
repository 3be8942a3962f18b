/*
 * Data holder for a customer's rating of a factory on one order: three part scores, a composite
 * score, the creation time as both a Date and a preformatted string, the customer's nickname and
 * an attached Comment. Unlike the other models, it implements Serializable directly instead of
 * extending BaseModel.
 */
package com.weltelor.chenaxiu.model;

import java.io.Serializable;
import java.util.Date;

public class Rating implements Serializable{
	private static final long serialVersionUID = -3303870263917145808L;
	private int ratingId;
	private int customerId;
	private int factoryId;
	private int orderId;
	/**
	 * The scores are independent doubles; compositeScore is stored rather than computed from the
	 * other three, so setting them does not change it.
	 */
	private double serviceScore;
	private double priceScore;
	private double technicalScore;
	private double compositeScore;
	/**
	 * createdOn and createdOnStr are set separately; nothing here formats one from the other, so
	 * the two can disagree.
	 */
	private Date createdOn;
	//客户昵称
	private String nickName;
	private String createdOnStr;
	
	
	
	public String getCreatedOnStr() {
		return createdOnStr;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setCreatedOnStr(String createdOnStr) {
		this.createdOnStr = createdOnStr;
	}
	public int getRatingId() {
		return ratingId;
	}
	public void setRatingId(int ratingId) {
		this.ratingId = ratingId;
	}
	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public int getFactoryId() {
		return factoryId;
	}
	public void setFactoryId(int factoryId) {
		this.factoryId = factoryId;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public double getServiceScore() {
		return serviceScore;
	}
	public void setServiceScore(double serviceScore) {
		this.serviceScore = serviceScore;
	}
	public double getPriceScore() {
		return priceScore;
	}
	public void setPriceScore(double priceScore) {
		this.priceScore = priceScore;
	}
	public double getTechnicalScore() {
		return technicalScore;
	}
	public void setTechnicalScore(double technicalScore) {
		this.technicalScore = technicalScore;
	}
	public double getCompositeScore() {
		return compositeScore;
	}
	public void setCompositeScore(double compositeScore) {
		this.compositeScore = compositeScore;
	}
	public Date getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}
	/**
	 * comment is declared after the accessors but is an ordinary field, null until set, and it is
	 * serialized with the rest, so a non-null Comment must itself be serializable for the Rating
	 * to serialize.
	 */
	private Comment comment;

	
	public Comment getComment() {
		return comment;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	@Override
	public String toString() {
		return "Rating [ratingId=" + ratingId + ", customerId=" + customerId
				+ ", factoryId=" + factoryId + ", orderId=" + orderId
				+ ", serviceScore=" + serviceScore + ", priceScore="
				+ priceScore + ", technicalScore=" + technicalScore
				+ ", compositeScore=" + compositeScore + ", createdOn="
				+ createdOn + ", createdOnStr=" + createdOnStr + ", nickName="
				+ nickName + ", comment=" + comment + "]";
	}
	
	
}
