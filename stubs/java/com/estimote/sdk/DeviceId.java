// Stand-in for the Estimote Android SDK (not served on a public registry): the identifier of a scanned device.
package com.estimote.sdk;

public class DeviceId {
    private final String id;

    public DeviceId(String id) {
        this.id = id;
    }

    public String asString() {
        return id;
    }
}
