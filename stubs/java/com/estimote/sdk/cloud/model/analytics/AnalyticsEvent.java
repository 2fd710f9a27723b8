// Stand-in for the Estimote Android SDK (not served on a public registry): an analytics event sent to the
// Estimote Cloud.
package com.estimote.sdk.cloud.model.analytics;

public class AnalyticsEvent {
    public long timestamp;
    public boolean analyticsEnabled;
    public String beaconIdentifier;
    public GeoLocation location;
    public String deviceId;
    public EventType type;

    public static class GeoLocation {
        public final double latitude;
        public final double longitude;

        public GeoLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
