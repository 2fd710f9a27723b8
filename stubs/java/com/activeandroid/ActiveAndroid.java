// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): set-up, raw SQL and
// transactions on the one database.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Sends set-up, transactions and raw SQL straight to the one database that Cache opens.
 */
public final class ActiveAndroid {
    public static void initialize(Configuration configuration) {
        Cache.initialize(configuration);
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }
}
