/*
 * Holds one settlement statement: owner and order ids, the separate charge amounts, a total, a
 * discount, a state code, creation and confirmation dates, and its line items. Every field is set
 * and read independently. No setter recomputes another field, so the total, the discount and the
 * component charges stay consistent only if callers set them that way.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.util.Date;
import java.util.List;

public class Statement extends BaseModel {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 7977262618069611952L;
	private int statementId;

	private int customerId;
	private int orderId;
	private int factoryId;

	private double partsCharge;
	private double processingCharge;
	private double manhourCharge;
	private double towingCharge;
	private double otherCharge;
	/**
	 * Stored on its own, never summed from the other charges: calling setPartsCharge(100) leaves
	 * totalCharge at whatever value it already held.
	 */
	private double totalCharge;
	private String qualityGuarantee;
	private String suggestion;

	private Date createdOn;

	/**
	 * statementState defaults to 0, and confirmedOn stays null until setConfirmedOn is called.
	 */
	private int statementState;
	private Date confirmedOn;
	private double discount;
	
	/**
	 * Null until setItemList is called, so callers must handle a missing list.
	 */
	private List<StatementItem> itemList; 


	public int getStatementId() {
		return statementId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getFactoryId() {
		return factoryId;
	}

	public double getPartsCharge() {
		return partsCharge;
	}

	public void setPartsCharge(double partsCharge) {
		this.partsCharge = partsCharge;
	}

	public double getProcessingCharge() {
		return processingCharge;
	}

	public void setProcessingCharge(double processingCharge) {
		this.processingCharge = processingCharge;
	}

	public double getManhourCharge() {
		return manhourCharge;
	}

	public void setManhourCharge(double manhourCharge) {
		this.manhourCharge = manhourCharge;
	}

	public double getTowingCharge() {
		return towingCharge;
	}

	public void setTowingCharge(double towingCharge) {
		this.towingCharge = towingCharge;
	}

	public double getOtherCharge() {
		return otherCharge;
	}

	public void setOtherCharge(double otherCharge) {
		this.otherCharge = otherCharge;
	}

	public double getTotalCharge() {
		return totalCharge;
	}

	public void setTotalCharge(double totalCharge) {
		this.totalCharge = totalCharge;
	}

	public String getQualityGuarantee() {
		return qualityGuarantee;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public int getStatementState() {
		return statementState;
	}

	public Date getConfirmedOn() {
		return confirmedOn;
	}

	public void setStatementId(int statementId) {
		this.statementId = statementId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setFactoryId(int factoryId) {
		this.factoryId = factoryId;
	}

	public void setQualityGuarantee(String qualityGuarantee) {
		this.qualityGuarantee = qualityGuarantee;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	/**
	 * The Date is stored by reference, so later changes to the caller's Date object show through
	 * getCreatedOn.
	 */
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public void setStatementState(int statementState) {
		this.statementState = statementState;
	}

	public void setConfirmedOn(Date confirmedOn) {
		this.confirmedOn = confirmedOn;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public List<StatementItem> getItemList() {
		return itemList;
	}

	/**
	 * Keeps the caller's list reference itself: getItemList returns that same list, and edits made
	 * through either side are visible to both.
	 */
	public void setItemList(List<StatementItem> itemList) {
		this.itemList = itemList;
	}

}
