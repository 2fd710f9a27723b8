// Stand-in for the Estimote Android SDK (not served on a public registry): the kinds of analytics events.
package com.estimote.sdk.cloud.model.analytics;

public enum EventType {
    UNKNOWN, IMMEDIATE, NEAR, FAR
}
