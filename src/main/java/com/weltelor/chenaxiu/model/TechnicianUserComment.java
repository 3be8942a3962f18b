/*
 * One customer's rating of a technician, with separate service and technical scores, free text,
 * creation time and the full User who wrote it.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.util.Date;

/**
 * 用户对技师的评价
 */
public class TechnicianUserComment extends BaseModel {

	private static final long serialVersionUID = 545198181100374567L;
	/**
	 * Both scores are boxed Floats, so either can be null when missing; callers must check before
	 * unboxing.
	 */
	private Float serviceScore;
	private Float technicalScore;
	private String comment;
	private Date createdOn;
	/**
	 * Holds a whole User object, so serializing a comment also serializes that customer's fields.
	 */
	private User customer;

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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public User getCustomer() {
		return customer;
	}

	public void setCustomer(User customer) {
		this.customer = customer;
	}

}
