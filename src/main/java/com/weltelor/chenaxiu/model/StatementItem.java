/*
 * One line of a settlement statement, holding a part name, unit price, quantity, subtotal and
 * remark as independent fields.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 结算清单的一项
 */
public class StatementItem extends BaseModel {

	private static final long serialVersionUID = 570576685538020778L;
	private String partName;
	/**
	 * Plain double, so prices carry binary rounding and default to 0 when never set.
	 */
	private double unitPrice;
	private double quantity;
	/**
	 * Stored, not computed: nothing here keeps subtotal equal to unitPrice times quantity, so
	 * whoever fills the item must set the three consistently.
	 */
	private double subtotal;
	private String remark;

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
