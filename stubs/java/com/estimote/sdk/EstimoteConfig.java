// Stand-in for the Estimote Android SDK (not served on a public registry): the SDK's settings. The app sets
// no Estimote Cloud credentials, so the cloud pieces stay off.
package com.estimote.sdk;

public class EstimoteConfig {
    private static String appId;
    private static String appToken;
    private static boolean analyticsEnabled = true;
    private static boolean locationAnalyticsEnabled = false;

    public static boolean hasCredentials() {
        return appId != null && appToken != null;
    }

    public static boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public static boolean isLocationAnalyticsEnabled() {
        return locationAnalyticsEnabled;
    }
}
