// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): its log helper.
package com.activeandroid.util;

public final class Log {
    private static final String TAG = "ActiveAndroid";

    public static void w(String msg) {
        // Always logs; ActiveAndroid logs only when enabled.
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        android.util.Log.e(TAG, msg, tr);
    }
}
