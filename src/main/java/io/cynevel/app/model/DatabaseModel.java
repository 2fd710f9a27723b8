/*
 * Base model with table-wide helpers. bulkInsert writes many models with multi-row INSERT
 * statements, batched to stay within SQLite's bound-parameter limit. It uses getValues to turn
 * each model's fields into column values by reflection. truncate empties a table and clears its
 * autoincrement counter, and load calls onLoad on every Loadable in a list.
 */
package io.cynevel.app.model;

import android.content.ContentValues;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.Log;
import com.activeandroid.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DatabaseModel extends Model {

    public interface Loadable {

        void onLoad();
    }

    /**
     * Builds "INSERT INTO table(a,b,...) VALUES(?,?,...),(?,?,...)" and binds values in field
     * order, one value group per row. With an empty row list the loop never runs and nothing is
     * executed. This code never sets the ids on the passed objects.
     */
    public static void bulkInsert(List<? extends Model> rows, Class<? extends Model> table) {
        TableInfo tableInfo = Cache.getTableInfo(table);
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ");
        builder.append(tableInfo.getTableName()).append('(');

        List<Field> fields = new ArrayList<>();
        for (Field f : tableInfo.getFields()) {
            // mId is left out so SQLite assigns the primary key. The column list uses Java field
            // names, while getValues keys its values by column name, so each field name must equal
            // its column name.
            if (!f.getName().equals("mId")) {
                builder.append(fields.size() > 0 ? "," : "").append(f.getName());
                fields.add(f);
            }
        }
        builder.append(") VALUES");

        StringBuilder valBuilder = new StringBuilder();
        valBuilder.append("(");
        for (int i = 0; i < fields.size(); i++) {
            valBuilder.append(i > 0 ? ",?" : "?");
        }
        valBuilder.append(")");

        // SQLite allows at most 999 bound parameters per statement
        int bindParams = 999;
        // With 5 fields a statement holds 999 / 5 = 199 rows, which is 995 parameters. With fewer
        // rows than that, the batch is the row count.
        int batchSize = Math.min(bindParams / fields.size(), rows.size());


        Object[] bindArgs = new Object[fields.size() * batchSize];
        StringBuilder mergedValuesBuilder = new StringBuilder();

        for (int i = 0, pos = 0; i < rows.size(); i++) {
            ContentValues vals = getValues(tableInfo, rows.get(i));
            mergedValuesBuilder.append(valBuilder);
            for (Field f : fields) {
                bindArgs[pos++] = vals.get(f.getName());
            }

            // A statement runs when the argument array is full or at the last row. With 5 fields
            // and 450 rows, it runs at i = 198, then at i = 397, then at i = 449.
            boolean writeSQL = pos < bindArgs.length ? i == rows.size() - 1 : true;
            if (writeSQL) {
                Cache.openDatabase().execSQL(builder.toString() + mergedValuesBuilder, bindArgs);
                // The next batch is sized to the rows still left. In the 450-row example, after i
                // = 397 this gives min(52, 199) = 52, so the last array has no unfilled slots.
                batchSize = Math.min(rows.size() - 1 - i, batchSize);
                bindArgs = new Object[fields.size() * batchSize];
                mergedValuesBuilder = new StringBuilder();
                pos = 0;
            } else {
                // A comma separates value groups and is added only while more rows belong to this
                // batch.
                mergedValuesBuilder.append(",");
            }
        }
    }

    /**
     * Doubles single quotes for use inside an SQL string literal, so O'Neil becomes O''Neil. Null
     * stays null.
     */
    public static String escape(String x) {
        return x == null ? null : x.replaceAll("'", "''");
    }

    /**
     * Reads each mapped field by reflection and runs any registered TypeSerializer on it. The
     * result is stored under the column name according to its type. A field whose type matches no
     * branch is left out, so bulkInsert binds null for it.
     */
    private static ContentValues getValues(TableInfo tableInfo, Model entity) {
        ContentValues values = new ContentValues();

        for (Field field : tableInfo.getFields()) {
            String fieldName = tableInfo.getColumnName(field);
            Class<?> fieldType = field.getType();
            field.setAccessible(true);

            try {
                Object value = field.get(entity);

                // The field is read before this check, but mId never goes into the values.
                if (fieldName.equals("mId")) {
                    continue;
                }

                if (value != null) {
                    final TypeSerializer typeSerializer = Cache.getParserForType(fieldType);
                    if (typeSerializer != null) {
                        // serialize data
                        value = typeSerializer.serialize(value);
                        // set new object type
                        if (value != null) {
                            // After serializing, the branches below are chosen by the serialized
                            // value's class, not the declared field type.
                            fieldType = value.getClass();
                            // check that the serializer returned what it promised
                            if (!fieldType.equals(typeSerializer.getSerializedType())) {
                                Log.w(String.format("TypeSerializer %s returned wrong type for %s: expected a %s but got a %s",
                                        typeSerializer, field.getName(),
                                        typeSerializer.getSerializedType(), fieldType));
                            }
                        }
                    }
                }

                if (value == null) {
                    values.putNull(fieldName);
                } else if (fieldType.equals(Byte.class) || fieldType.equals(byte.class)) {
                    values.put(fieldName, (Byte) value);
                } else if (fieldType.equals(Short.class) || fieldType.equals(short.class)) {
                    values.put(fieldName, (Short) value);
                } else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
                    values.put(fieldName, (Integer) value);
                } else if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
                    values.put(fieldName, (Long) value);
                } else if (fieldType.equals(Float.class) || fieldType.equals(float.class)) {
                    values.put(fieldName, (Float) value);
                } else if (fieldType.equals(Double.class) || fieldType.equals(double.class)) {
                    values.put(fieldName, (Double) value);
                } else if (fieldType.equals(Boolean.class) || fieldType.equals(boolean.class)) {
                    values.put(fieldName, (Boolean) value);
                } else if (fieldType.equals(Character.class) || fieldType.equals(char.class)) {
                    values.put(fieldName, value.toString());
                } else if (fieldType.equals(String.class)) {
                    values.put(fieldName, value.toString());
                } else if (fieldType.equals(Byte[].class) || fieldType.equals(byte[].class)) {
                    values.put(fieldName, (byte[]) value);
                } else if (ReflectionUtils.isModel(fieldType)) {
                    values.put(fieldName, ((Model) value).getId());
                } else if (ReflectionUtils.isSubclassOf(fieldType, Enum.class)) {
                    values.put(fieldName, ((Enum<?>) value).name());
                }
            } catch (IllegalArgumentException e) {
                Log.e(e.getClass().getName(), e);
            } catch (IllegalAccessException e) {
                Log.e(e.getClass().getName(), e);

            }
        }

        return values;
    }

    public static void load(List<? extends Loadable> loadable) {
        for (Loadable l : loadable) {
            l.onLoad();
        }
    }

    /**
     * Deletes every row, then removes the table's sqlite_sequence entry so AUTOINCREMENT ids start
     * again from the beginning.
     */
    public static void truncate(Class<? extends Model> type) {
        TableInfo table = Cache.getTableInfo(type);
        ActiveAndroid.execSQL("delete from " + table.getTableName() + ";");
        ActiveAndroid.execSQL("delete from sqlite_sequence where name='" + table.getTableName() + "';");
    }
}
