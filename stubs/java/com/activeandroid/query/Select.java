// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): the start of a
// SELECT query.
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

public final class Select {
    private final String[] columns;
    private boolean distinct = false;

    /**
     * No columns selects all columns of the table queried.
     */
    public Select(String... columns) {
        this.columns = columns;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    String toSql(String tableOrAlias) {
        // With no columns this selects only table.*, unlike ActiveAndroid's *.
        return "SELECT " + (distinct ? "DISTINCT " : "")
                + (columns.length == 0 ? tableOrAlias + ".*" : TextUtils.join(", ", columns));
    }
}
