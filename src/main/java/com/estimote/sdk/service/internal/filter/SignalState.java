/*
 * Plain mutable holder of region and signal flags that is passed to
 * BluetoothScanner.onSignalState.
 */
package com.estimote.sdk.service.internal.filter;

import com.estimote.sdk.Region;

import java.util.List;

public class SignalState {
    public boolean enteredRegion;
    public boolean exitedRegion;
    public List<Region> regions;
    public boolean lastSeenTime;
    public boolean pending;
    public boolean nearby;
    public boolean stable;
}
