// Stand-in for the Estimote Android SDK (not served on a public registry): the SDK's log (to android.util.Log).
package com.estimote.sdk.utils.logging;

import android.util.Log;

public class Logger {
    private static final String TAG = "EstimoteSDK";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message, Throwable throwable) {
        Log.i(TAG, message, throwable);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
