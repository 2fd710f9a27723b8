// Stand-in for the Estimote Android SDK (not served on a public registry): the Estimote Cloud analytics API,
// a server that can't be had here: every call fails.
package com.estimote.sdk.cloud.analytics;

import com.estimote.sdk.cloud.CloudCallback;
import com.estimote.sdk.cloud.model.BeaconInfo;
import com.estimote.sdk.cloud.model.analytics.AnalyticsEvent;
import com.estimote.sdk.exception.CloudException;

import java.util.List;

public class AnalyticsService {
    private static final AnalyticsService instance = new AnalyticsService();

    public static AnalyticsService getInstance() {
        return instance;
    }

    public void sendEvents(List<AnalyticsEvent> events, CloudCallback<Void> callback) {
        callback.failure(new CloudException("Estimote Cloud is not available"));
    }

    public void getOwnedDevices(CloudCallback<List<BeaconInfo>> callback) {
        callback.failure(new CloudException("Estimote Cloud is not available"));
    }
}
