/*
 * Stand-in for xUtils 2's Selector: a query on one entity table with one
 * where condition, built as SQL with the value as a bind argument and run by
 * DbUtils.findFirst.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

/**
 * One condition, no ordering or limit here; xUtils 2 adds and, or, orderBy, limit.
 */
public class Selector {

	private final Class<?> entityType;
	private String where;
	private String[] args = new String[0];

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** The condition "column op value"; a null value (with the callers' "=") matches NULL. */
	public Selector where(String columnName, String op, Object value) {
		if (value == null) {
			where = "\"" + columnName + "\" IS NULL";
		} else {
			where = "\"" + columnName + "\" " + op + " ?";
			args = new String[] { String.valueOf(value) };
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** SQL text of this query, with '?' in place of the value. */
	public String toSql() {
		return "SELECT * FROM \"" + DbUtils.tableName(entityType) + "\" WHERE " + where;
	}

	public String[] getArgs() {
		return args;
	}
}
