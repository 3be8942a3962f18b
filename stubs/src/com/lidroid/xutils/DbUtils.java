/*
 * Stand-in for xUtils 2's DbUtils: keeps entity objects in one SQLite
 * database file ("xUtils.db") of the app. An entity class maps by reflection
 * to a table named after the class (full name, '.' replaced by '_'), with a
 * column per non-static, non-transient field; the field "id" (int) is the
 * autoincrement primary key. Tables are created on first use.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final String ID = "id";

	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Map<String, Field>> columnCache = new HashMap<Class<?>, Map<String, Field>>();

	private final SQLiteDatabase database;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = appContext.getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils db = instances.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			instances.put(path, db);
		}
		return db;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<Object> found = query(selector, "1");
		return found.isEmpty() ? null : (T) found.get(0);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, null);
	}

	public synchronized void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Map<String, Field> columns = columns(type);
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Field> column : columns.entrySet()) {
			if (!ID.equals(column.getKey())) {
				putValue(values, column.getKey(), readField(column.getValue(), entity));
			}
		}
		try {
			long rowId = database.insertOrThrow(quote(tableName(type)), null, values);
			Field idField = columns.get(ID);
			idField.set(entity, idField.getType() == long.class || idField.getType() == Long.class
					? (Object) Long.valueOf(rowId) : (Object) Integer.valueOf((int) rowId));
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Map<String, Field> columns = columns(type);
		Object id = readField(columns.get(ID), entity);
		if (id == null) {
			throw new DbException("update of an entity without id: " + type.getName());
		}
		List<String> names = new ArrayList<String>();
		if (updateColumnNames == null || updateColumnNames.length == 0) {
			names.addAll(columns.keySet());
			names.remove(ID);
		} else {
			Collections.addAll(names, updateColumnNames);
		}
		ContentValues values = new ContentValues();
		for (String name : names) {
			Field field = columns.get(name);
			if (field == null) {
				throw new DbException("no column " + name + " in " + type.getName());
			}
			putValue(values, name, readField(field, entity));
		}
		try {
			database.update(quote(tableName(type)), values, quote(ID) + "=?",
					new String[] { toSqlArg(id) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private List<Object> query(Selector selector, String limit) throws DbException {
		Class<?> type = selector.getEntityType();
		createTableIfNotExist(type);
		Map<String, Field> columns = columns(type);
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selector.toSql(limit), selector.getArgs());
			while (cursor.moveToNext()) {
				result.add(readRow(cursor, type, columns));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private void createTableIfNotExist(Class<?> type) throws DbException {
		if (checkedTables.contains(type)) {
			return;
		}
		Map<String, Field> columns = columns(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(quote(tableName(type))).append(" (")
				.append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Field> column : columns.entrySet()) {
			if (!ID.equals(column.getKey())) {
				sql.append(", ").append(quote(column.getKey())).append(' ')
						.append(sqlType(column.getValue()));
			}
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		checkedTables.add(type);
	}

	private Object readRow(Cursor cursor, Class<?> type, Map<String, Field> columns) throws DbException {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			for (Map.Entry<String, Field> column : columns.entrySet()) {
				int index = cursor.getColumnIndex(column.getKey());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Field field = column.getValue();
				Class<?> t = field.getType();
				Object value;
				if (t == int.class || t == Integer.class) {
					value = cursor.getInt(index);
				} else if (t == long.class || t == Long.class) {
					value = cursor.getLong(index);
				} else if (t == short.class || t == Short.class) {
					value = cursor.getShort(index);
				} else if (t == byte.class || t == Byte.class) {
					value = (byte) cursor.getInt(index);
				} else if (t == boolean.class || t == Boolean.class) {
					value = cursor.getInt(index) != 0;
				} else if (t == float.class || t == Float.class) {
					value = cursor.getFloat(index);
				} else if (t == double.class || t == Double.class) {
					value = cursor.getDouble(index);
				} else if (t == Date.class) {
					value = new Date(cursor.getLong(index));
				} else if (t == byte[].class) {
					value = cursor.getBlob(index);
				} else {
					value = cursor.getString(index);
				}
				field.set(entity, value);
			}
			return entity;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static Object readField(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void putValue(ContentValues values, String name, Object value) {
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Date) {
			values.put(name, ((Date) value).getTime());
		} else if (value instanceof byte[]) {
			values.put(name, (byte[]) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			values.put(name, ((Number) value).intValue());
		} else if (value instanceof Long) {
			values.put(name, (Long) value);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(name, ((Number) value).doubleValue());
		} else {
			values.put(name, value.toString());
		}
	}

	private static String sqlType(Field field) {
		Class<?> t = field.getType();
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		return "TEXT";
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** A query value as a bind argument, stored the way save() stores it. */
	public static String toSqlArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	public static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	public static Set<String> columnNames(Class<?> type) {
		try {
			return columns(type).keySet();
		} catch (DbException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/** Column name to field, for the class and its superclasses below java.* / android.*. */
	private static Map<String, Field> columns(Class<?> type) throws DbException {
		synchronized (columnCache) {
			Map<String, Field> columns = columnCache.get(type);
			if (columns != null) {
				return columns;
			}
			columns = new LinkedHashMap<String, Field>();
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				String name = c.getName();
				if (name.startsWith("java.") || name.startsWith("android.")) {
					break;
				}
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
							|| field.isSynthetic() || columns.containsKey(field.getName())) {
						continue;
					}
					field.setAccessible(true);
					columns.put(field.getName(), field);
				}
			}
			Field id = columns.get(ID);
			if (id == null || !(id.getType() == int.class || id.getType() == Integer.class
					|| id.getType() == long.class || id.getType() == Long.class)) {
				throw new DbException("entity " + type.getName() + " has no int field \"id\"");
			}
			columnCache.put(type, columns);
			return columns;
		}
	}
}
