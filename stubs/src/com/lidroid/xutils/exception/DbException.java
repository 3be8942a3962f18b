/*
 * Stand-in for xUtils 2's DbException: thrown by DbUtils when a database
 * operation or the mapping of an entity fails.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
