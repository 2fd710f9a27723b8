/*
 * Maps a raw RSSI reading and its timestamp to a filtered RSSI value.
 */
package com.estimote.sdk.service.internal.filter;

public interface RssiFilter {
    int filter(int rssi, long timestamp);
}
