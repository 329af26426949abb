package com.ixdelor.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evsabex.ismartandroid2.db.DbHelper;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the table DAOs. A subclass names its table in tableName and maps a row in parseItem;
 * the writes map a model onto the table's columns by field name (ignoring case), so a model field
 * named like a column is stored in it. All DAOs share the one DbHelper database.
 */
public abstract class AbstractDao<T> implements DaoInterface<T> {

    private static final String TAG = "AbstractDao";

    /**
     * SharedPreferences file and key that mark local changes not yet uploaded to the cloud
     * (MainActivity and UserSettingActivity read it, the sync screens clear it).
     */
    public static final String PREFS_CONFIG = "CONFIG";
    public static final String KEY_LOCAL_DATA_CHANGED = "localDataChanged";

    private static final Map<Class<?>, Map<String, Field>> FIELDS =
            new ConcurrentHashMap<Class<?>, Map<String, Field>>();

    protected String tableName;
    protected SQLiteOpenHelper helper;
    protected SQLiteDatabase db;
    protected Context mContext;
    /**
     * The table belongs to the configuration DataSync uploads, so every write sets
     * localDataChanged.
     */
    protected boolean syncedToCloud = true;
    /**
     * A failing statement is logged and answered with -1, false or an empty list instead of being
     * thrown to the caller.
     */
    protected boolean quietErrors = false;

    private volatile List<String> columns;

    public AbstractDao(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        helper = DbHelper.getInstance(mContext);
    }

    public abstract T parseItem(Cursor cursor);

    protected SQLiteDatabase open() {
        db = helper.getWritableDatabase();
        return db;
    }

    /**
     * An item without any value still gets a row: "id" is the column written as NULL then, which
     * makes SQLite pick the next id.
     */
    @Override
    public int insertItem(T item) {
        try {
            SQLiteDatabase d = open();
            int id = (int) d.insertOrThrow(tableName, "id", toContentValues(d, item, true));
            markChanged();
            return id;
        } catch (SQLException e) {
            return fail(e, -1);
        }
    }

    @Override
    public int[] insertItem(List<T> items) {
        try {
            return insertAll(items);
        } catch (SQLException e) {
            return fail(e, new int[0]);
        }
    }

    @Override
    public boolean insertItemByTransaction(List<T> items) {
        try {
            insertAll(items);
            return true;
        } catch (SQLException e) {
            GLog.e(TAG, tableName + ": " + e.getMessage());
            return false;
        }
    }

    private int[] insertAll(List<T> items) {
        SQLiteDatabase d = open();
        int[] ids = new int[items.size()];
        d.beginTransaction();
        try {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = (int) d.insertOrThrow(tableName, "id",
                        toContentValues(d, items.get(i), true));
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        markChanged();
        return ids;
    }

    @Override
    public boolean updateItem(T item) {
        try {
            SQLiteDatabase d = open();
            ContentValues values = toContentValues(d, item, false);
            Field idField = fieldsOf(item.getClass()).get("id");
            if (values.size() == 0 || idField == null) {
                return false;
            }
            int rows = d.update(tableName, values, "id=?",
                    new String[]{String.valueOf(idField.get(item))});
            markChanged();
            return rows > 0;
        } catch (SQLException e) {
            return fail(e, false);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean updateItemByFeiled(T item, List<String> conditions, String separator) {
        try {
            SQLiteDatabase d = open();
            ContentValues values = toContentValues(d, item, false);
            dropUnsetValues(item, values);
            if (values.size() == 0) {
                return false;
            }
            int rows = d.update(tableName, values, where(conditions, separator), null);
            markChanged();
            return rows > 0;
        } catch (SQLException e) {
            return fail(e, false);
        }
    }

    @Override
    public boolean deleteItemByFeiled(List<String> conditions, String separator) {
        try {
            open().delete(tableName, where(conditions, separator), null);
            markChanged();
            return true;
        } catch (SQLException e) {
            return fail(e, false);
        }
    }

    @Override
    public List<T> getItemByFeiled(List<String> conditions, String separator, String orderBy) {
        List<T> list = new ArrayList<T>();
        try {
            Cursor cursor = open().query(tableName, null, where(conditions, separator), null,
                    null, null, orderBy);
            try {
                while (cursor.moveToNext()) {
                    list.add(parseItem(cursor));
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            return fail(e, list);
        }
        return list;
    }

    /**
     * Joins the conditions with the separator; null when there is no condition.
     */
    protected String where(List<String> conditions, String separator) {
        if (conditions == null || conditions.isEmpty()) {
            return null;
        }
        String sep = separator == null ? " " : " " + separator + " ";
        StringBuilder sb = new StringBuilder();
        for (String condition : conditions) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(condition);
        }
        return sb.toString();
    }

    /**
     * The item's non-null field values under the names of the table's columns. The id is left out
     * unless withId is set and the id is positive, so the database assigns new ids.
     */
    protected ContentValues toContentValues(SQLiteDatabase d, T item, boolean withId) {
        ContentValues values = new ContentValues();
        Map<String, Field> fields = fieldsOf(item.getClass());
        for (String column : columns(d)) {
            Field field = fields.get(column.toLowerCase(Locale.US));
            if (field == null) {
                continue;
            }
            Object value;
            try {
                value = field.get(item);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                continue;
            }
            if ("id".equalsIgnoreCase(column)
                    && (!withId || (value instanceof Number && ((Number) value).longValue() <= 0))) {
                continue;
            }
            if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).intValue());
            } else if (value instanceof byte[]) {
                values.put(column, (byte[]) value);
            } else {
                values.put(column, String.valueOf(value));
            }
        }
        return values;
    }

    /**
     * An item without a stored id is a fresh model carrying just the values to change (e.g. only
     * "read" to mark every record read). Its primitive fields cannot be null, so the values still
     * equal to those of a new instance count as unset and are left out; otherwise the update would
     * reset them in every selected row. A stored model (id above 0) is written whole.
     */
    private void dropUnsetValues(T item, ContentValues values) {
        Map<String, Field> fields = fieldsOf(item.getClass());
        Field idField = fields.get("id");
        try {
            Object id = idField == null ? null : idField.get(item);
            if (id instanceof Number && ((Number) id).longValue() > 0) {
                return;
            }
            Constructor<?> constructor = item.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object blank = constructor.newInstance();
            for (String column : new ArrayList<String>(values.keySet())) {
                Field field = fields.get(column.toLowerCase(Locale.US));
                if (field != null && field.get(item).equals(field.get(blank))) {
                    values.remove(column);
                }
            }
        } catch (ReflectiveOperationException e) {
            GLog.e(TAG, tableName + ": no blank " + item.getClass().getSimpleName() + ", all values written");
        }
    }

    /**
     * Sets every field of item that is named like one of the cursor's columns (ignoring case) from
     * the current row. A NULL column leaves primitive fields unchanged.
     */
    protected T fillItem(Cursor cursor, T item) {
        Map<String, Field> fields = fieldsOf(item.getClass());
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Field field = fields.get(cursor.getColumnName(i).toLowerCase(Locale.US));
            if (field == null) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                if (cursor.isNull(i)) {
                    if (!type.isPrimitive()) {
                        field.set(item, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(item, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(item, cursor.getLong(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(item, cursor.getInt(i) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(item, cursor.getDouble(i));
                } else if (type == float.class || type == Float.class) {
                    field.set(item, cursor.getFloat(i));
                } else if (type == short.class || type == Short.class) {
                    field.set(item, cursor.getShort(i));
                } else if (type == String.class) {
                    field.set(item, cursor.getString(i));
                } else if (type == byte[].class) {
                    field.set(item, cursor.getBlob(i));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return item;
    }

    private List<String> columns(SQLiteDatabase d) {
        List<String> list = columns;
        if (list == null) {
            list = new ArrayList<String>();
            Cursor cursor = d.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
            try {
                int name = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(name));
                }
            } finally {
                cursor.close();
            }
            if (!list.isEmpty()) {
                columns = list;
            }
        }
        return list;
    }

    /**
     * The instance fields of cls and its superclasses by lower-case name; a subclass field hides a
     * superclass field of the same name.
     */
    private static Map<String, Field> fieldsOf(Class<?> cls) {
        Map<String, Field> map = FIELDS.get(cls);
        if (map == null) {
            map = new HashMap<String, Field>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    String key = field.getName().toLowerCase(Locale.US);
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || map.containsKey(key)) {
                        continue;
                    }
                    field.setAccessible(true);
                    map.put(key, field);
                }
            }
            FIELDS.put(cls, map);
        }
        return map;
    }

    private void markChanged() {
        if (syncedToCloud) {
            mContext.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_LOCAL_DATA_CHANGED, true).apply();
        }
    }

    private <R> R fail(SQLException e, R value) {
        if (!quietErrors) {
            throw e;
        }
        GLog.e(TAG, tableName + ": " + e.getMessage());
        return value;
    }
}
