/*
 * Serializable holder for a user's money balance, gas balance and point count, exposed through
 * plain getters and setters.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 用户账户余额
 */
public class AccountBalance extends BaseModel {

	private static final long serialVersionUID = 1228320887535867596L;
	/**
	 * The balances are doubles, so they are binary floating-point values rather than exact decimal
	 * amounts, and unset fields read as 0.
	 */
	private double moneyBalance;
	private double gasBalance;
	private int point;

	public double getMoneyBalance() {
		return moneyBalance;
	}

	public void setMoneyBalance(double moneyBalance) {
		this.moneyBalance = moneyBalance;
	}

	public double getGasBalance() {
		return gasBalance;
	}

	public void setGasBalance(double gasBalance) {
		this.gasBalance = gasBalance;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

}
