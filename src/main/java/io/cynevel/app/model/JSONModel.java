/*
 * Stores one JSON object per row of json_table, keyed by a unique "id" column whose conflicts
 * replace the old row. ID_FEATURES and ID_BEACONS are the fixed keys, and the two replace methods
 * write either through ActiveAndroid's save or through a raw INSERT.
 */
package io.cynevel.app.model;

import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "json_table", id = BaseColumns._ID)
public class JSONModel extends Model {
    public final static Long ID_FEATURES = 1L;
    public final static Long ID_BEACONS = 2L;

    public JSONModel() {
        id = 0L;
        data = new JSONObject();
    }

    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public Long id;

    @Column(name = "data")
    public JSONObject data;

    /**
     * Returns -1 without writing when id is null, and otherwise the row id from save; the
     * transaction is marked successful only if save returns without throwing.
     */
    public Long replace() {
        Long row_id = -1L;
        if (id != null) {
            ActiveAndroid.beginTransaction();
            try {
                row_id = save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
        return row_id;
    }

    /**
     * Writes newData under this id without assigning it to the data field, and returns true once
     * the statement has run.
     */
    public boolean replace(JSONObject newData) {
        boolean saved = false;
        if (id != null) {
            final String tableName = Cache.getTableInfo(getClass()).getTableName();
            // A plain INSERT is enough, because the column's REPLACE conflict action swaps out any
            // existing row with the same id.
            String sql = "INSERT INTO " + tableName + " (id, data) VALUES(";
            // sqlEscapeString already quotes the value
            ActiveAndroid.execSQL(sql + id + ", " + DatabaseUtils.sqlEscapeString(newData.toString()) + ");");
            saved = true;
        }
        return saved;
    }
}
