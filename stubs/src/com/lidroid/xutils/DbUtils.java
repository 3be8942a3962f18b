/*
 * Stand-in for xUtils 2's DbUtils: keeps entity objects in one SQLite
 * database file ("xUtils.db") of the app. An entity class maps by reflection
 * to a table named after the class (full name, '.' replaced by '_'), with a
 * column per non-static, non-transient field declared in the class (int or
 * String, as in the app's ChatUser); the int field "id" is the autoincrement
 * primary key. The table is created on first use.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final String ID = "id";

	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		Context appContext = context.getApplicationContext();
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
		Class<?> type = selector.getEntityType();
		createTableIfNotExist(type);
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selector.toSql() + " LIMIT 1", selector.getArgs());
			if (!cursor.moveToNext()) {
				return null;
			}
			Object entity = type.getDeclaredConstructor().newInstance();
			for (Field field : columns(type).values()) {
				int index = cursor.getColumnIndex(field.getName());
				field.set(entity, field.getType() == int.class ? (Object) cursor.getInt(index) : cursor.getString(index));
			}
			return (T) entity;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public synchronized void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		try {
			long rowId = database.insertOrThrow(quote(tableName(type)), null, values(entity));
			// Writes the new row id back into the entity; in xUtils 2 plain save leaves the id
			// field alone and saveBindingId does this.
			columns(type).get(ID).setInt(entity, (int) rowId);
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Writes every column of the entity to its row (found by id). */
	public synchronized void update(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		try {
			database.update(quote(tableName(type)), values(entity), quote(ID) + "=?",
					new String[] { String.valueOf(columns(type).get(ID).get(entity)) });
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> type) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(quote(tableName(type))).append(" (")
				.append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(type).values()) {
			if (!ID.equals(field.getName())) {
				sql.append(", ").append(quote(field.getName()))
						.append(field.getType() == int.class ? " INTEGER" : " TEXT");
			}
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** The entity's columns but id. */
	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass()).values()) {
			if (ID.equals(field.getName())) {
				continue;
			}
			if (field.getType() == int.class) {
				values.put(field.getName(), field.getInt(entity));
			} else {
				values.put(field.getName(), (String) field.get(entity));
			}
		}
		return values;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	public static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	/** Column name to field, in declaration order. */
	private static Map<String, Field> columns(Class<?> type) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		// Only the class's own declared fields become columns, while xUtils 2 also maps fields
		// inherited from superclasses.
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
				field.setAccessible(true);
				columns.put(field.getName(), field);
			}
		}
		return columns;
	}
}
