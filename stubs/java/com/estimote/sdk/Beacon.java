// Stand-in for the Estimote Android SDK (not served on a public registry): an iBeacon as ranged: its ids,
// the power measured at 1 m and the received signal. Beacons are equal by UUID, major and minor.
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
    private final UUID proximityUUID;
    private final String macAddress;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    public Beacon(UUID proximityUUID, String macAddress, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.macAddress = macAddress;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    public DeviceId getDeviceId() {
        return new DeviceId(macAddress);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Beacon)) return false;
        Beacon other = (Beacon) o;
        return major == other.major && minor == other.minor
                && (proximityUUID == null ? other.proximityUUID == null : proximityUUID.equals(other.proximityUUID));
    }

    @Override
    public int hashCode() {
        return ((proximityUUID == null ? 0 : proximityUUID.hashCode()) * 31 + major) * 31 + minor;
    }

    @Override
    public String toString() {
        return "Beacon{" + proximityUUID + ", " + macAddress + ", major=" + major + ", minor=" + minor
                + ", measuredPower=" + measuredPower + ", rssi=" + rssi + "}";
    }
}
