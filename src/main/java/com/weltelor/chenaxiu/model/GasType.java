/*
 * One fuel grade offered by a station, with an id, a display name and a per-litre price, filled
 * from the station's fuel list.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.math.BigDecimal;

/**
 * 加油站的油品（gasStation/getGasTypeLst），price 为每升单价（元）
 */
public class GasType extends BaseModel {

	private static final long serialVersionUID = 6031742957460381145L;
	private int gasTypeId;
	private String name;
	/**
	 * BigDecimal so money arithmetic stays exact; null when the field was absent from the parsed
	 * data.
	 */
	private BigDecimal price;

	public int getGasTypeId() {
		return gasTypeId;
	}

	public void setGasTypeId(int gasTypeId) {
		this.gasTypeId = gasTypeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

}
