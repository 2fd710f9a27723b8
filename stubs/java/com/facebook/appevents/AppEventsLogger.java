// Stand-in for the Facebook SDK (sign-in service, not rebuilt): app-activation analytics; nothing is
// sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Does nothing, unlike the SDK's logger.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
