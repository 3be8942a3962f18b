/*
 * Data holder for a repair precheck or settlement sheet tied to an order, a factory and a
 * customer. It holds vehicle details, five charge categories, a stored total, a state code and the
 * list of PrecheckItem lines. Getters and setters are grouped loosely, and the class adds no
 * toString and no computed values.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.util.Date;
import java.util.List;

public class Precheck extends BaseModel{
	
	private static final long serialVersionUID = -2732095051664653265L;
	  /**
	   * The ids link this sheet to an order, its customer and its factory; nothing here checks
	   * that they match.
	   */
	  private int precheckId;
	  private int customerId;
	  private int orderId;
	  private int factoryId;
	  private String customerName;
	  private String technician;
	  private String carLicenseNumber;
	  private String carCode;   //车型
	  private int mileage;      //里程
	  /**
	   * Each category defaults to 0.0 when never set, so a missing one adds nothing to a sum that
	   * callers compute.
	   */
	  private double partsCharge;  //配件费
	  private double processingCharge; //加工费
	  private double manhourCharge;  //工时费
	  private double towingCharge;  //拖车费
	  private double otherCharge;   //其它费用
	  /**
	   * totalCharge is stored, not derived: setting partsCharge or the other charges leaves it
	   * unchanged, so charges of 100, 20 and 50 still show whatever total the server sent.
	   */
	  private double totalCharge;  //总计
	  private Date createdOn;
	  /**
	   * Any int is accepted, and codes outside 0 to 3 are not rejected.
	   */
	  private int precheckState;  //结算清单状态:0-预检;1-结算；2-支付;3-支付完成
	  /**
	   * This stays null until a confirmation time is set, as do createdOn and itemList.
	   */
	  private Date confirmedOn;  //客户确认时间

	  /**
	   * The list is stored and returned by reference, so adding to the result of getItemList
	   * changes this precheck's items; it is null until set.
	   */
	  private List<PrecheckItem> itemList;

	  public int getPrecheckId() {
	    return precheckId;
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

	  public String getCustomerName() {
	    return customerName;
	  }

	  public String getTechnician() {
	    return technician;
	  }
	  

	  public String getCarCode() {
	    return carCode;
	  }

	  public int getMileage() {
	    return mileage;
	  }
	

	  public Date getCreatedOn() {
	    return createdOn;
	  }
      
	  
	  
	  

	  
	  public String getCarLicenseNumber() {
		return carLicenseNumber;
	}



	public void setCarLicenseNumber(String carLicenseNumber) {
		this.carLicenseNumber = carLicenseNumber;
	}



	public int getPrecheckState() {
	    return precheckState;
	  }
	  
	  public Date getConfirmedOn() {
	    return confirmedOn;
	  }
	  
	  

	  public void setPrecheckId(int precheckId) {
	    this.precheckId = precheckId;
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

	  public void setCustomerName(String customerName) {
	    this.customerName = customerName;
	  }


	  public void setTechnician(String technician) {
	    this.technician = technician;
	  }


	  public void setCarCode(String carCode) {
	    this.carCode = carCode;
	  }

	  public void setMileage(int mileage) {
	    this.mileage = mileage;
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

	  public void setCreatedOn(Date createdOn) {
	    this.createdOn = createdOn;
	  }

	  public void setPrecheckState(int precheckState) {
	    this.precheckState = precheckState;
	  }

	  public void setConfirmedOn(Date confirmedOn) {
	    this.confirmedOn = confirmedOn;
	  }

	  public List<PrecheckItem> getItemList() {
	    return itemList;
	  }

	  public void setItemList(List<PrecheckItem> itemList) {
	    this.itemList = itemList;
	  }

	 
	}
