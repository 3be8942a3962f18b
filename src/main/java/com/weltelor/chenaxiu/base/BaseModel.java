/*
 * Makes every subclass Serializable, with a fixed serialVersionUID for the base.
 */
package com.weltelor.chenaxiu.base;

import java.io.Serializable;

/**
 * model 基类
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
