/*
 * Data holder for one user order: ids plus optional nested Factory and Trouble objects, an
 * orderState code drawn from the constants below, timestamps, and precheck, statement and payment
 * amounts as double. It has only accessors and toString, so moving an order between states is left
 * to whoever calls setOrderState.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.util.Date;

/**
 * 用户订单表
 *
 */
public class Order extends BaseModel {

	private static final long serialVersionUID = -309248144406720868L;
	/**
	 * The codes are not numbered in listed order; the listed sequence reads 0, 7, 1, 2, 3, 4, 8,
	 * 5, 6, so a numeric range test such as state >= ORDER_PAY would not follow that sequence, and
	 * states compare by equality.
	 */
	public static final int ORDER_ARRIVE = 0;//订单已经通知维修店
	public static final int ORDER_ARRIVE_SURE = 7;//确认订单到达
	public static final int ORDER_ARRIVE_SURE_AFTER = 1;//已经确认订单存在
	public static final int ORDER_BILL_SURE = 2;//确认维修清单
	public static final int ORDER_PAY = 3;//维修店提交结算清单
	public static final int ORDER_PAY_SURE = 4;//用户确认结算清单
	public static final int ORDER_BILL = 8;
	public static final int ORDER_PAY_FINISH = 5;//用户支付
	public static final int ORDER_COMMENT_FINISH = 6;//用户评价完毕
	private int orderId;
	private int customerId;
	private String customerName;
	private String customerPhone;
	/**
	 * factoryId, factoryName and factory can all describe the same shop, and troubleId and trouble
	 * the same fault; each is set independently, and nothing here keeps them in step.
	 */
	private int factoryId;
	private int troubleId;
	private String orderNumber;
	/**
	 * Date is mutable and the getters return the stored object itself, so changing the returned
	 * value changes this order.
	 */
	private Date createdOn;
	private Date finishedOn;
	private int orderState;
	private String factoryName;
	private Factory factory;
	private Trouble trouble;
	private Date reservationTime;

	/**
	 * These are double, unlike the BigDecimal amounts in GasOrder, so sums can carry binary
	 * rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double precheckTotalCharge;
	private double statementTotalCharge;
	private double paymentAmount;

	public Date getReservationTime() {
		return reservationTime;
	}

	public void setReservationTime(Date reservationTime) {
		this.reservationTime = reservationTime;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public int getFactoryId() {
		return factoryId;
	}

	public void setFactoryId(int factoryId) {
		this.factoryId = factoryId;
	}

	public int getTroubleId() {
		return troubleId;
	}

	public void setTroubleId(int troubleId) {
		this.troubleId = troubleId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public Date getFinishedOn() {
		return finishedOn;
	}

	public void setFinishedOn(Date finishedOn) {
		this.finishedOn = finishedOn;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public Factory getFactory() {
		return factory;
	}

	public void setFactory(Factory factory) {
		this.factory = factory;
	}

	public Trouble getTrouble() {
		return trouble;
	}

	public void setTrouble(Trouble trouble) {
		this.trouble = trouble;
	}

	/**
	 * Static accessor for the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public double getPrecheckTotalCharge() {
		return precheckTotalCharge;
	}

	public void setPrecheckTotalCharge(double precheckTotalCharge) {
		this.precheckTotalCharge = precheckTotalCharge;
	}

	public double getStatementTotalCharge() {
		return statementTotalCharge;
	}

	public void setStatementTotalCharge(double statementTotalCharge) {
		this.statementTotalCharge = statementTotalCharge;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	/**
	 * Nested factory and trouble print through string concatenation, so null objects appear as
	 * "null" rather than throwing.
	 */
	@Override
	public String toString() {
		return "Order [orderId=" + orderId + ", customerId=" + customerId
				+ ", customerName=" + customerName + ", customerPhone="
				+ customerPhone + ", factoryId=" + factoryId + ", troubleId="
				+ troubleId + ", orderNumber=" + orderNumber + ", createdOn="
				+ createdOn + ", finishedOn=" + finishedOn + ", orderState="
				+ orderState + ", factoryName=" + factoryName + ", factory="
				+ factory + ", trouble=" + trouble + ", precheckTotalCharge="
				+ precheckTotalCharge + ", statementTotalCharge="
				+ statementTotalCharge + ", paymentAmount=" + paymentAmount
				+ ", reservationTime=" + reservationTime + "]";
	}

}
