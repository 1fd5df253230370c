// Stand-in for xUtils 2's DbUtils (not served by any registry here): a small working replacement
// that keeps annotated entities in SQLite. The table is named by @Table, the columns by @Id and
// @Column; an int or long @Id of 0 is filled in by SQLite when the row is first saved.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;
	private boolean debug, allowTransaction;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		DbUtils utils = OPEN.get(dbName);
		if (utils == null || !utils.db.isOpen()) {
			utils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			OPEN.put(dbName, utils);
		}
		return utils;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** Null when the entity's table has never been made, as nothing was saved yet. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		if (!tableExists(type)) {
			return null;
		}
		List<T> rows = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// Only the selector's entity type is used here, so any where, order or limit it holds
			// is ignored in this stub, unlike xUtils, whose findAll runs the selector's whole
			// query.
			cursor = db.rawQuery("SELECT * FROM " + table(type), null);
			while (cursor.moveToNext()) {
				T row = type.newInstance();
				for (Field f : columns(type)) {
					int i = cursor.getColumnIndex(column(f));
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					if (f.getType() == int.class || f.getType() == Integer.class) {
						f.set(row, cursor.getInt(i));
					} else if (f.getType() == long.class || f.getType() == Long.class) {
						f.set(row, cursor.getLong(i));
					} else {
						f.set(row, cursor.getString(i));
					}
				}
				rows.add(row);
			}
			return rows;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		begin();
		try {
			createTable(entities.get(0).getClass());
			for (Object entity : entities) {
				ContentValues values = new ContentValues();
				Field idField = null;
				for (Field f : columns(entity.getClass())) {
					Object v = f.get(entity);
					if (f.isAnnotationPresent(Id.class)) {
						idField = f;
						if (v instanceof Number && ((Number) v).longValue() == 0) {
							continue;
						}
					}
					values.put(column(f), v == null ? null : v.toString());
				}
				long rowId = db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
				if (idField != null && !values.containsKey(column(idField))) {
					idField.set(entity, idField.getType() == long.class || idField.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
				}
			}
			commit();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			end();
		}
	}

	public synchronized void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		begin();
		try {
			for (Object entity : entities) {
				for (Field f : columns(entity.getClass())) {
					if (f.isAnnotationPresent(Id.class)) {
						db.delete(table(entity.getClass()), column(f) + "=?", new String[] { String.valueOf(f.get(entity)) });
					}
				}
			}
			commit();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			end();
		}
	}

	private void begin() {
		if (allowTransaction) {
			db.beginTransaction();
		}
	}

	private void commit() {
		if (allowTransaction) {
			db.setTransactionSuccessful();
		}
	}

	private void end() {
		if (allowTransaction) {
			db.endTransaction();
		}
	}

	private boolean tableExists(Class<?> type) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table(type) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private void createTable(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (");
		String sep = "";
		for (Field f : columns(type)) {
			boolean number = f.getType() == int.class || f.getType() == long.class;
			sql.append(sep).append('"').append(column(f)).append("\" ").append(number ? "INTEGER" : "TEXT");
			if (f.isAnnotationPresent(Id.class)) {
				sql.append(number ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sep = ", ";
		}
		if (debug) {
			android.util.Log.d("DbUtils", sql.toString());
		}
		db.execSQL(sql.append(')').toString());
	}

	private static String table(Class<?> type) {
		Table t = type.getAnnotation(Table.class);
		return t != null ? t.name() : type.getSimpleName();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (f.isAnnotationPresent(Id.class) || f.isAnnotationPresent(Column.class)) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null ? id.column() : f.getAnnotation(Column.class).column();
	}
}
