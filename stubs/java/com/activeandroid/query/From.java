// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): the FROM part of a
// query with joins, where clauses (chained ones joined with AND), grouping, order and limit, run on
// the database or handed out as SQL and arguments.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final Select select;
    private String alias;
    private final List<Join> joins = new ArrayList<>();
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String groupBy;
    private String orderBy;
    private String limit;

    private static final class Join {
        final String kind;
        final String table;
        String alias;
        String on;

        Join(String kind, Class<? extends Model> type) {
            this.kind = kind;
            this.table = Cache.getTableInfo(type).getTableName();
        }
    }

    From(Class<? extends Model> type, Select select) {
        this.type = type;
        this.select = select;
    }

    /**
     * Names the table of the latest join, or the queried table when there is none yet.
     */
    public From as(String alias) {
        if (joins.isEmpty()) {
            this.alias = alias;
        } else {
            joins.get(joins.size() - 1).alias = alias;
        }
        return this;
    }

    /**
     * Returns this From, not a separate join object as in ActiveAndroid, so as and on here act on
     * the latest join.
     */
    public From join(Class<? extends Model> table) {
        joins.add(new Join("JOIN", table));
        return this;
    }

    public From innerJoin(Class<? extends Model> table) {
        joins.add(new Join("INNER JOIN", table));
        return this;
    }

    public From leftJoin(Class<? extends Model> table) {
        joins.add(new Join("LEFT JOIN", table));
        return this;
    }

    public From on(String on) {
        joins.get(joins.size() - 1).on = on;
        return this;
    }

    /**
     * The arguments join the list in call order, so a join's arguments must be given before the
     * where clauses' ones (as in SQL).
     */
    public From on(String on, Object... args) {
        on(on);
        // Booleans are added as true or false here, whereas ActiveAndroid's join arguments, like
        // its where arguments, become 1 and 0.
        for (Object arg : args) {
            arguments.add(String.valueOf(arg));
        }
        return this;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        return append(" AND ", clause, args);
    }

    public From or(String clause, Object... args) {
        return append(" OR ", clause, args);
    }

    private From append(String operator, String clause, Object... args) {
        if (where.length() > 0) {
            where.append(operator);
        }
        where.append(clause);
        for (Object arg : args) {
            // Booleans are stored as 1 and 0
            arguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public String[] getArguments() {
        return arguments.toArray(new String[0]);
    }

    private String fromSql() {
        String table = Cache.getTableInfo(type).getTableName();
        StringBuilder sql = new StringBuilder(" FROM ").append(table);
        if (alias != null) {
            sql.append(" AS ").append(alias);
        }
        for (Join join : joins) {
            sql.append(' ').append(join.kind).append(' ').append(join.table);
            if (join.alias != null) {
                sql.append(" AS ").append(join.alias);
            }
            if (join.on != null) {
                sql.append(" ON ").append(join.on);
            }
        }
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    public String toSql() {
        return select.toSql(alias != null ? alias : Cache.getTableInfo(type).getTableName()) + fromSql();
    }

    public <T extends Model> List<T> execute() {
        List<T> rows = new ArrayList<>();
        Cursor cursor = Cache.openDatabase().rawQuery(toSql(), getArguments());
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Each row gets a new instance here; ActiveAndroid first reuses the model its entity
            // cache holds for the row's id.
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T row = (T) constructor.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Number of rows the query matches; its selected columns are not used.
     */
    public int count() {
        return (int) longForQuery("SELECT COUNT(*)" + fromSql());
    }

    public boolean exists() {
        return longForQuery("SELECT EXISTS(" + toSql() + ")") != 0;
    }

    private long longForQuery(String sql) {
        Cursor cursor = Cache.openDatabase().rawQuery(sql, getArguments());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
