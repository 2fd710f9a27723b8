// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): holds the database,
// the models' table infos and the type serializers, and creates each model's table from its
// annotations.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.serializer.UtilDateSerializer;
import com.activeandroid.util.Log;
import com.activeandroid.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the open helper, the table info of each registered model and the serializers, and builds
 * each model's table when the database is first created.
 */
public final class Cache {
    private static final Map<Class<?>, TableInfo> tableInfos = new LinkedHashMap<>();
    private static final Map<Class<?>, TypeSerializer> parsers = new HashMap<>();
    private static SQLiteOpenHelper helper;

    static synchronized void initialize(Configuration configuration) {
        // Here a second initialize closes the old helper and starts over, whereas ActiveAndroid
        // ignores any call after the first.
        if (helper != null) {
            helper.close();
        }
        tableInfos.clear();
        parsers.clear();
        // Only java.util.Date gets a built-in serializer here, while ActiveAndroid registers
        // several more of its own.
        parsers.put(java.util.Date.class, new UtilDateSerializer());
        try {
            for (Class<? extends TypeSerializer> type : configuration.typeSerializers) {
                TypeSerializer serializer = type.getDeclaredConstructor().newInstance();
                parsers.put(serializer.getDeserializedType(), serializer);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create type serializer", e);
        }
        for (Class<? extends Model> type : configuration.modelClasses) {
            tableInfos.put(type, new TableInfo(type));
        }
        helper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (TableInfo tableInfo : tableInfos.values()) {
                    db.execSQL(createTableSql(tableInfo));
                }
            }

            // The version is fixed at 1 and upgrade does nothing, so no migration scripts run,
            // unlike ActiveAndroid's upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }

    public static synchronized TableInfo getTableInfo(Class<?> type) {
        TableInfo tableInfo = tableInfos.get(type);
        if (tableInfo == null) {
            tableInfo = new TableInfo(type);
            tableInfos.put(type, tableInfo);
        }
        return tableInfo;
    }

    public static synchronized TypeSerializer getParserForType(Class<?> type) {
        return parsers.get(type);
    }

    /**
     * SQLite type of a field, after its serializer; null when it has no mapping.
     */
    static String sqlType(Class<?> type) {
        TypeSerializer serializer = getParserForType(type);
        if (serializer != null) {
            type = serializer.getSerializedType();
        }
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class
                || type == Short.class || type == short.class || type == Byte.class || type == byte.class
                || type == Boolean.class || type == boolean.class || ReflectionUtils.isModel(type)) {
            return "INTEGER";
        } else if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "REAL";
        } else if (type == String.class || type == Character.class || type == char.class
                || ReflectionUtils.isSubclassOf(type, Enum.class)) {
            return "TEXT";
        } else if (type == byte[].class || type == Byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static String createTableSql(TableInfo tableInfo) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableInfo.getTableName())
                .append(" (\"").append(tableInfo.getIdName()).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, StringBuilder> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<>();
        for (Field field : tableInfo.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            String name = tableInfo.getColumnName(field);
            String type = sqlType(field.getType());
            if (type == null) {
                Log.w("No type mapping for " + field.getType().getName() + " of " + name);
                continue;
            }
            sql.append(", \"").append(name).append("\" ").append(type);
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            String[] uniqueGroups = column.uniqueGroups();
            for (int i = 0; i < uniqueGroups.length; i++) {
                StringBuilder group = groups.get(uniqueGroups[i]);
                if (group == null) {
                    groups.put(uniqueGroups[i], new StringBuilder("\"").append(name).append('"'));
                } else {
                    group.append(", \"").append(name).append('"');
                }
                if (i < column.onUniqueConflicts().length) {
                    groupActions.put(uniqueGroups[i], column.onUniqueConflicts()[i]);
                }
            }
        }
        for (Map.Entry<String, StringBuilder> group : groups.entrySet()) {
            Column.ConflictAction action = groupActions.get(group.getKey());
            sql.append(", UNIQUE (").append(group.getValue()).append(") ON CONFLICT ")
                    .append(action != null ? action : Column.ConflictAction.FAIL);
        }
        return sql.append(')').toString();
    }
}
