/*
 * One line of a Precheck's itemList: a check item, its fault description and the part involved,
 * with displayOrder giving its position and precheckId pointing back to the owning Precheck.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

public class PrecheckItem extends BaseModel{

	 private static final long serialVersionUID = -4245611675096486652L;
	  private int precheckItemId;
	  private int precheckId;
	  /**
	   * troubleDetail is stored separately from itemName, so changing itemName does not update
	   * this combined description.
	   */
	  private String troubleDetail;  //故障描述： 检查项名称+问题描述
	  /**
	   * This class does not sort by displayOrder, and equal values are allowed.
	   */
	  private int displayOrder;
	  private String itemName;    //检查项名称
	  private String partName;   //配件名称

	  public int getPrecheckItemId() {
	    return precheckItemId;
	  }

	  public int getPrecheckId() {
	    return precheckId;
	  }

	  public String getItemName() {
	    return itemName;
	  }

	  public String getTroubleDetail() {
	    return troubleDetail;
	  }

	  public String getPartName() {
	    return partName;
	  }

	  public int getDisplayOrder() {
	    return displayOrder;
	  }

	  public void setPrecheckItemId(int precheckItemId) {
	    this.precheckItemId = precheckItemId;
	  }

	  public void setPrecheckId(int precheckId) {
	    this.precheckId = precheckId;
	  }

	  public void setItemName(String itemName) {
	    this.itemName = itemName;
	  }

	  public void setTroubleDetail(String troubleDetail) {
	    this.troubleDetail = troubleDetail;
	  }

	  public void setPartName(String partName) {
	    this.partName = partName;
	  }

	  public void setDisplayOrder(int displayOrder) {
	    this.displayOrder = displayOrder;
	  }

}
