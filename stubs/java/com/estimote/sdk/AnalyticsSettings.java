// Stand-in for the Estimote Android SDK (not served on a public registry): whether analytics is on.
package com.estimote.sdk;

import android.content.Context;

public class AnalyticsSettings {
    public static boolean isEnabled(Context context) {
        return EstimoteConfig.isAnalyticsEnabled();
    }
}
