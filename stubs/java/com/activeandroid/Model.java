// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): a row of a model's
// table, saved, loaded and deleted through its annotated fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.Log;
import com.activeandroid.util.ReflectionUtils;

import java.lang.reflect.Field;

/**
 * Maps an object's fields to a row of its table: save writes them out through the serializers,
 * loadFromCursor reads them back, and delete removes the row.
 */
public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts a new row or updates this one; returns the row id, -1 when the insert failed.
     */
    public final Long save() {
        TableInfo tableInfo = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        for (Field field : tableInfo.getFields()) {
            String name = tableInfo.getColumnName(field);
            if (field.getName().equals("mId") || Cache.sqlType(field.getType()) == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(this);
                TypeSerializer serializer = Cache.getParserForType(field.getType());
                if (serializer != null && value != null) {
                    value = serializer.serialize(value);
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Enum) {
                    values.put(name, ((Enum<?>) value).name());
                } else {
                    values.put(name, value.toString());
                }
            } catch (IllegalAccessException e) {
                Log.e(e.getClass().getName(), e);
            }
        }
        if (mId == null) {
            // No content change is notified after the insert or update here, unlike
            // ActiveAndroid's save.
            mId = Cache.openDatabase().insert(tableInfo.getTableName(), null, values);
        } else {
            Cache.openDatabase().update(tableInfo.getTableName(), values, tableInfo.getIdName() + "=?",
                    new String[]{mId.toString()});
        }
        return mId;
    }

    /**
     * No entity cache is cleared and no change is notified here, as ActiveAndroid does on delete.
     */
    public final void delete() {
        delete(getClass(), mId);
    }

    /**
     * Deletes the row whose row id (not a column of the model) is id.
     */
    public static void delete(Class<? extends Model> type, long id) {
        TableInfo tableInfo = Cache.getTableInfo(type);
        Cache.openDatabase().delete(tableInfo.getTableName(), tableInfo.getIdName() + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Sets each field whose column is in the cursor's current row.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadFromCursor(Cursor cursor) {
        TableInfo tableInfo = Cache.getTableInfo(getClass());
        for (Field field : tableInfo.getFields()) {
            int index = cursor.getColumnIndex(tableInfo.getColumnName(field));
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            TypeSerializer serializer = Cache.getParserForType(type);
            Class<?> stored = serializer != null ? serializer.getSerializedType() : type;
            Object value = null;
            if (!cursor.isNull(index)) {
                if (stored == Long.class || stored == long.class) {
                    value = cursor.getLong(index);
                } else if (stored == Integer.class || stored == int.class) {
                    value = cursor.getInt(index);
                } else if (stored == Short.class || stored == short.class) {
                    value = cursor.getShort(index);
                } else if (stored == Byte.class || stored == byte.class) {
                    value = (byte) cursor.getInt(index);
                } else if (stored == Boolean.class || stored == boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (stored == Double.class || stored == double.class) {
                    value = cursor.getDouble(index);
                } else if (stored == Float.class || stored == float.class) {
                    value = cursor.getFloat(index);
                } else if (stored == Character.class || stored == char.class) {
                    value = cursor.getString(index).charAt(0);
                } else if (stored == byte[].class) {
                    value = cursor.getBlob(index);
                } else if (ReflectionUtils.isSubclassOf(stored, Enum.class)) {
                    value = Enum.valueOf((Class<Enum>) stored, cursor.getString(index));
                } else if (stored == String.class) {
                    value = cursor.getString(index);
                } else {
                    // A field that holds another model matches no branch and stays unset here,
                    // whereas ActiveAndroid loads the row it refers to.
                    continue;
                }
            }
            if (serializer != null) {
                value = serializer.deserialize(value);
            }
            if (value == null && type.isPrimitive()) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, value);
            } catch (IllegalAccessException e) {
                Log.e(e.getClass().getName(), e);
            }
        }
    }
}
