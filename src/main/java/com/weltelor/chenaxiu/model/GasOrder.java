/*
 * Data holder for one fuel order, built from server JSON by JsonParse.getObjects in the order list
 * screen and handed to GasOrderAdapter. It carries plain ids for the customer, station and staff
 * member alongside optional nested User and GasStation objects. Money and volume are BigDecimal,
 * timestamps are Date, and the start and end dates are separate strings. Its behaviour is limited
 * to accessors and toString.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

public class GasOrder extends BaseModel {

	private static final long serialVersionUID = 5490282516238093403L;
	
	private int orderId;
	/**
	 * customer and customerId both identify the buyer; nothing here keeps them consistent, so
	 * callers see whichever one the server filled.
	 */
	private User customer;
	private int customerId;
	private int gasStationId;
	private int gasStaffId;
	private int orderState;
	/**
	 * Litres, charges and discountRate are BigDecimal so decimal amounts keep exact digits;
	 * compare them with compareTo, because equals also compares scale and treats 2.0 and 2.00 as
	 * different.
	 */
	private BigDecimal liter;
	private BigDecimal totalCharge;
	private BigDecimal discountRate;
	private BigDecimal payCharge;
	private Date createdOn;
	private Date modifiedOn;
	/**
	 * These are kept as raw strings rather than Date, so this class does no date parsing or
	 * validation.
	 */
	private String startDate;
	private String endDate;
	
	/**
	 * An int flag rather than a boolean; the class sets no rule linking it to reservationTime.
	 */
	private int isReservation;
	private Date reservationTime;
	private GasStation gasStation;
	//余额使用
	private BigDecimal gasBalanceUse;
	private String orderNumber;
	
	
	/**
	 * These codes are private, so code outside this class cannot reference them, and orderState
	 * itself accepts any int.
	 */
	private static final int GAS_STATE_ING = 0;
	private static final int GAS_STATE_PAYED = 1;
	private static final int GAS_STATE_RESERVATION = 2;
	private static final int GAS_STATE_CHECKED = 3;
	
	public BigDecimal getGasBalanceUse() {
		return gasBalanceUse;
	}
	public void setGasBalanceUse(BigDecimal gasBalanceUse) {
		this.gasBalanceUse = gasBalanceUse;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public int getIsReservation() {
		return isReservation;
	}
	public void setIsReservation(int isReservation) {
		this.isReservation = isReservation;
	}
	public Date getReservationTime() {
		return reservationTime;
	}
	public void setReservationTime(Date reservationTime) {
		this.reservationTime = reservationTime;
	}
	public GasStation getGasStation() {
		return gasStation;
	}
	public void setGasStation(GasStation gasStation) {
		this.gasStation = gasStation;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public User getCustomer() {
		return customer;
	}
	public void setCustomer(User customer) {
		this.customer = customer;
	}
	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public int getGasStationId() {
		return gasStationId;
	}
	public void setGasStationId(int gasStationId) {
		this.gasStationId = gasStationId;
	}
	public int getGasStaffId() {
		return gasStaffId;
	}
	public void setGasStaffId(int gasStaffId) {
		this.gasStaffId = gasStaffId;
	}
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public BigDecimal getLiter() {
		return liter;
	}
	public void setLiter(BigDecimal liter) {
		this.liter = liter;
	}
	public BigDecimal getTotalCharge() {
		return totalCharge;
	}
	public void setTotalCharge(BigDecimal totalCharge) {
		this.totalCharge = totalCharge;
	}
	public BigDecimal getDiscountRate() {
		return discountRate;
	}
	public void setDiscountRate(BigDecimal discountRate) {
		this.discountRate = discountRate;
	}
	public BigDecimal getPayCharge() {
		return payCharge;
	}
	public void setPayCharge(BigDecimal payCharge) {
		this.payCharge = payCharge;
	}
	public Date getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}
	public Date getModifiedOn() {
		return modifiedOn;
	}
	public void setModifiedOn(Date modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	/**
	 * Static accessor for the serialization version, not an instance property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Lists every field except orderNumber; nested customer and gasStation print through string
	 * concatenation, so a null one prints as "null" instead of failing.
	 */
	@Override
	public String toString() {
		return "GasOrder [orderId=" + orderId + ", customer=" + customer
				+ ",gasBalanceUse="+gasBalanceUse
				+ ", customerId=" + customerId + ", gasStationId="
				+ gasStationId + ", gasStaffId=" + gasStaffId + ", orderState="
				+ orderState + ", liter=" + liter + ", totalCharge="
				+ totalCharge + ", discountRate=" + discountRate
				+ ", payCharge=" + payCharge + ", createdOn=" + createdOn
				+ ", modifiedOn=" + modifiedOn + ", startDate=" + startDate
				+ ", endDate=" + endDate + ", isReservation=" + isReservation
				+ ", reservationTime=" + reservationTime + ", gasStation="
				+ gasStation + "]";
	}
	
}
