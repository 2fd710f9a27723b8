// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): a model's table name,
// row id column and stored fields, read from its annotations.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private final String tableName;
    private final String idName;
    private final Map<Field, String> columns = new LinkedHashMap<>();

    TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : "Id";

        // The id first, then each class's columns from Model down to the type itself
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && Model.class.isAssignableFrom(c); c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        try {
            columns.put(Model.class.getDeclaredField("mId"), idName);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    columns.put(field, column.name().isEmpty() ? field.getName() : column.name());
                }
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    String getIdName() {
        return idName;
    }

    public Collection<Field> getFields() {
        return columns.keySet();
    }

    public String getColumnName(Field field) {
        return columns.get(field);
    }
}
