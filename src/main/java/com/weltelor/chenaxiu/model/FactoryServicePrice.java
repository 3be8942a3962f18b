/*
 * Serializable entry pairing one service name with two BigDecimal amounts, price and standPrice.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

import java.math.BigDecimal;

/**
 * 维修店的服务项目及价格
 */
public class FactoryServicePrice extends BaseModel {

	private static final long serialVersionUID = 868196408185819180L;
	private String serviceName;
	/**
	 * BigDecimal keeps exact decimal amounts, unlike the double fields in Factory and
	 * AccountBalance. Both prices stay null until set.
	 */
	private BigDecimal price;
	private BigDecimal standPrice;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getStandPrice() {
		return standPrice;
	}

	public void setStandPrice(BigDecimal standPrice) {
		this.standPrice = standPrice;
	}

}
