/*
 * Serializable record of one technician booking: who was booked, the customer and car, what work
 * was asked for, when, and a numeric status. It is a plain data carrier with no logic, so every
 * rule about status changes lives with its callers.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.util.Date;

/**
 * 技师预约（状态：1已预约 2已取消 3已确认 4已完成 5已评价）
 */
public class TechnicianReservation extends BaseModel {

	private static final long serialVersionUID = 2219724388333390736L;
	private int reservationId;
	/**
	 * Boxed Integer, unlike reservationId, so it can be null when no technician id is present;
	 * assigning a null into an int would throw on unboxing.
	 */
	private Integer technicianId;
	/**
	 * Numeric status whose meanings are listed in the class comment; nothing here checks the
	 * range, so any int is accepted and 0, the unset default, matches none of the listed states.
	 */
	private int status;
	private String technicianName;
	private String technicianAddress;
	private String mobile;
	private String customerName;
	private String problemDesc;
	private String carBrand;
	private String carSerie;
	private String reservationProject;
	/**
	 * java.util.Date is mutable and the getter returns the stored instance, so changing the
	 * returned Date also changes this reservation's time.
	 */
	private Date reservationTime;

	public int getReservationId() {
		return reservationId;
	}

	public void setReservationId(int reservationId) {
		this.reservationId = reservationId;
	}

	public Integer getTechnicianId() {
		return technicianId;
	}

	public void setTechnicianId(Integer technicianId) {
		this.technicianId = technicianId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTechnicianName() {
		return technicianName;
	}

	public void setTechnicianName(String technicianName) {
		this.technicianName = technicianName;
	}

	public String getTechnicianAddress() {
		return technicianAddress;
	}

	public void setTechnicianAddress(String technicianAddress) {
		this.technicianAddress = technicianAddress;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getProblemDesc() {
		return problemDesc;
	}

	public void setProblemDesc(String problemDesc) {
		this.problemDesc = problemDesc;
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

	public String getReservationProject() {
		return reservationProject;
	}

	public void setReservationProject(String reservationProject) {
		this.reservationProject = reservationProject;
	}

	public Date getReservationTime() {
		return reservationTime;
	}

	public void setReservationTime(Date reservationTime) {
		this.reservationTime = reservationTime;
	}

}
