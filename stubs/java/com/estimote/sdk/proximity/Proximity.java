// Stand-in for the Estimote Android SDK (not served on a public registry): how near a beacon is.
package com.estimote.sdk.proximity;

public enum Proximity {
    UNKNOWN, IMMEDIATE, NEAR, FAR
}
