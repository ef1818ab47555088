// Stand-in for xUtils' DbUtils: keeps objects in SQLite, one table per class made on first use, the int field "id" as auto-increment key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    // Field types stored as columns; fields of other types are not kept.
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, double.class, Double.class);

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(DaoConfig config) {
        database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        // The version is overwritten with no upgrade step, unlike xUtils, which calls its upgrade
        // listener when the stored version differs.
        database.setVersion(config.dbVersion);
    }

    /**
     * Each call opens a new instance, unlike xUtils, which caches one DbUtils per database name
     * and returns it again.
     */
    public static DbUtils create(DaoConfig config) {
        return new DbUtils(config);
    }

    /** Every call here is one statement, which SQLite applies atomically, so there is nothing to group. */
    public void configAllowTransaction(boolean allowTransaction) {
    }

    public void save(Object entity) throws DbException {
        try {
            insert(entity);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts an entity whose id is 0, else replaces the row with its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            if (idOf(entity) == 0) {
                insert(entity);
            } else {
                database.replaceOrThrow(table(entity.getClass()), null, values(entity));
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            database.delete(table(entity.getClass()), "id = ?", new String[]{String.valueOf(idOf(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            database.delete(table(entityType), null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> found = query(selector, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        Cursor cursor = null;
        try {
            cursor = database.query(table(type), null, selector.getSelection(), selector.getSelectionArgs(),
                    null, null, selector.getOrderBy(), limit);
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(column(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add((T) entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void insert(Object entity) throws IllegalAccessException {
        ContentValues values = values(entity);
        values.remove("id");
        long rowId = database.insertOrThrow(table(entity.getClass()), null, values);
        Field id = idField(entity.getClass());
        if (id != null) {
            id.setInt(entity, (int) rowId);
        }
    }

    private synchronized String table(Class<?> type) {
        String name = type.getName().replace('.', '_');
        if (!tables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                if (!"id".equals(column(field))) {
                    sql.append(", ").append(column(field)).append(t == String.class ? " TEXT"
                            : t == double.class || t == Double.class ? " REAL" : " INTEGER");
                }
            }
            database.execSQL(sql.append(')').toString());
            tables.add(type);
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && TYPES.contains(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String column(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.column() : field.getName();
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if ("id".equals(column(field))) {
                return field;
            }
        }
        return null;
    }

    private static int idOf(Object entity) throws IllegalAccessException {
        Field id = idField(entity.getClass());
        return id == null ? 0 : ((Number) id.get(entity)).intValue();
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            Object value = field.get(entity);
            if (value == null) {
                values.putNull(column(field));
            } else if (value instanceof String) {
                values.put(column(field), (String) value);
            } else if (value instanceof Double) {
                values.put(column(field), (Double) value);
            } else {
                values.put(column(field), ((Number) value).longValue());
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        return cursor.getInt(index);
    }
}
