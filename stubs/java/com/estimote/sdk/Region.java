// Stand-in for the Estimote Android SDK (not served on a public registry): a region of beacons; a null id
// matches any value.
package com.estimote.sdk;

import java.util.UUID;

public class Region {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "Region{" + identifier + ", " + proximityUUID + ", " + major + ", " + minor + "}";
    }
}
