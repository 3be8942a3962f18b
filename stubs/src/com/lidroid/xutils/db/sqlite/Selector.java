/*
 * Stand-in for xUtils 2's Selector: a query on one entity table, built as
 * parameterised SQL (column names and operators are checked, values are bind
 * arguments) and run by DbUtils.findFirst / findAll.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector {

	private static final List<String> OPERATORS = Arrays.asList(
			"=", "!=", "<>", "<", ">", "<=", ">=", "LIKE", "like");

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		checkColumn(columnName);
		if (!OPERATORS.contains(op)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		if (value == null) {
			if (!"=".equals(op) && !"!=".equals(op) && !"<>".equals(op)) {
				throw new IllegalArgumentException("null value with operator " + op);
			}
			where.append('"').append(columnName).append('"')
					.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			where.append('"').append(columnName).append("\" ").append(op).append(" ?");
			whereArgs.add(DbUtils.toSqlArg(value));
		}
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		checkColumn(columnName);
		if (orderBy.length() > 0) {
			orderBy.append(", ");
		}
		orderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** SQL text of this query, with '?' in place of every value. */
	public String toSql(String limit) {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"")
				.append(DbUtils.tableName(entityType)).append('"');
		if (where.length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		if (orderBy.length() > 0) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (limit != null) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}

	public String[] getArgs() {
		return whereArgs.toArray(new String[whereArgs.size()]);
	}

	private void checkColumn(String columnName) {
		if (!DbUtils.columnNames(entityType).contains(columnName)) {
			throw new IllegalArgumentException("no column " + columnName
					+ " in " + entityType.getName());
		}
	}
}
