/*
 * Keeps the latest sighting of each scanned device, keyed by type and id, and turns these into
 * per-type lists on request. The add methods upsert an entry holding type, value and timestamp
 * into the primary map; addSecondaryBeacon uses a secondary map instead. snapshot first drops
 * entries older than their timeout and then copies the remaining values into a Snapshot.
 * EDDYSTONE_TELEMETRY entries expire after a fixed 100 seconds; all other entries expire after
 * twice the scan period or scanPeriodMillis, whichever is larger. Both maps are
 * ConcurrentHashMaps, so iterating them during snapshot does not fail if entries are added at the
 * same time.
 */
package com.estimote.sdk.service.internal.bluetooth;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Nearable;
import com.estimote.sdk.connection.internal.DeviceType;
import com.estimote.sdk.eddystone.Eddystone;
import com.estimote.sdk.location.EstimoteLocation;
import com.estimote.sdk.telemetry.EstimoteTelemetry;
import com.estimote.sdk.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class BeaconTracker {

    private final static long SHORT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);
    private final static long LONG_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(100);

    /**
     * Lower bound for the short expiry. It starts at 20 s and is changed only by
     * setScanPeriodMillis.
     */
    private long scanPeriodMillis = SHORT_TIMEOUT_MILLIS;
    /**
     * Defaults to a 20 s scan and a 30 s wait. Only its scanPeriodMillis is used here, doubled in
     * isExpiredShort.
     */
    private ScanPeriodData scanPeriodData = new ScanPeriodData(scanPeriodMillis, 30_000);
    /**
     * Keys have the form "<DeviceType name>-<id>", so the same id under two types gives two
     * separate entries.
     */
    private final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<String, CacheEntry>();
    private final ConcurrentHashMap<String, CacheEntry> secondaryEntries = new ConcurrentHashMap<String, CacheEntry>();

    /**
     * Entries are updated in place rather than replaced, so a key keeps a single entry whose type,
     * value and timestamp change together.
     */
    private static class CacheEntry {
        private DeviceType type;
        private Object value;
        private Long timestamp;

        public CacheEntry(DeviceType type, Object value, Long timestamp) {
            Preconditions.checkNotNull(value);
            Preconditions.checkNotNull(type);
            this.type = type;
            this.value = value;
            this.timestamp = timestamp;
        }

        // updates all values of object simultaneously
        void update(Object value, DeviceType type, long timestamp) {
            Preconditions.checkNotNull(value);
            Preconditions.checkNotNull(type);
            this.value = value;
            this.type = type;
            this.timestamp = timestamp;
        }

        public boolean isTelemetry() {
            return getType() == DeviceType.EDDYSTONE_TELEMETRY;
        }

        public DeviceType getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        public Long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * A repeated key overwrites value, type and timestamp, so only the latest sighting of each
     * device is kept.
     */
    private CacheEntry upsert(Map<String, CacheEntry> map, String key, Object value, DeviceType type, long timestamp) {
        CacheEntry entry = map.get(key);
        if (entry == null) {
            entry = new CacheEntry(type, value, timestamp);
            map.put(key, entry);
        } else {
            entry.update(value, type, timestamp);
        }
        return entry;
    }

    private String beaconKey(Beacon beacon) {
        return DeviceType.ESTIMOTE_DEFAULT.name() + "-" + beacon.getDeviceId().asString();
    }

    private String nearableKey(Nearable nearable) {
        return DeviceType.NEARABLE.name() + "-" + nearable.identifier;
    }

    /**
     * The key depends on whether telemetry is present, so a UID frame and a telemetry frame from
     * one device occupy two separate entries.
     */
    private String eddystoneKey(Eddystone value) {
        if (value.telemetry == null) {
            return DeviceType.EDDYSTONE_UID.name() + "-" + value.deviceId.asString();
        } else {
            return DeviceType.EDDYSTONE_TELEMETRY.name() + "-" + value.deviceId.asString();
        }
    }

    private String locationKey(EstimoteLocation location) {
        return DeviceType.LOCATION.name() + "-" + location.deviceId.asString();
    }

    private String telemetryKey(EstimoteTelemetry telemetry) {
        return DeviceType.TELEMETRY.name() + "-" + telemetry.deviceId.asString();
    }

    public void clear() {
        entries.clear();
        secondaryEntries.clear();
    }

    public void setScanPeriodMillis(long scanPeriodMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
    }

    public void addBeacon(Beacon beacon, long timestamp) {
        upsert(entries, beaconKey(beacon), beacon, DeviceType.ESTIMOTE_DEFAULT, timestamp);
    }

    public void addNearable(Nearable nearable, long timestamp) {
        upsert(entries, nearableKey(nearable), nearable, DeviceType.NEARABLE, timestamp);
    }

    public void addEddystone(Eddystone eddystone, long timestamp) {
        if (eddystone.telemetry == null) {
            upsert(entries, eddystoneKey(eddystone), eddystone, DeviceType.EDDYSTONE_UID, timestamp);
        } else {
            upsert(entries, eddystoneKey(eddystone), eddystone, DeviceType.EDDYSTONE_TELEMETRY, timestamp);
        }
    }

    public void addLocation(EstimoteLocation location, long timestamp) {
        upsert(entries, locationKey(location), location, DeviceType.LOCATION, timestamp);
    }

    public void setScanPeriodData(ScanPeriodData scanPeriodData) {
        this.scanPeriodData = scanPeriodData;
    }

    private void removeExpired(Map<String, CacheEntry> entries, long currentTime) {
        Iterator<Map.Entry<String, CacheEntry>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CacheEntry> next = iterator.next();
            CacheEntry value = next.getValue();
            // Only EDDYSTONE_TELEMETRY gets the long timeout. Estimote TELEMETRY entries from
            // addTelemetry fall under the short rule.
            if (value.isTelemetry() && isExpiredLong(currentTime, value)) {
                iterator.remove();
            } else if (!value.isTelemetry() && isExpiredShort(currentTime, value)) {
                iterator.remove();
            }
        }
    }

    private boolean isExpiredShort(long currentTime, CacheEntry value) {
        // Example: a 1 s scan period and a scanPeriodMillis of 20 s give max(2000, 20000) = 20000,
        // so an entry last seen 20001 ms ago is dropped. With a 15 s scan period the limit becomes
        // 30000. The comparison is strict, so an age exactly equal to the limit is kept.
        return currentTime - value.getTimestamp() > Math.max(2 * scanPeriodData.scanPeriodMillis, scanPeriodMillis);
    }

    private boolean isExpiredLong(long currentTime, CacheEntry value) {
        return currentTime - value.getTimestamp() > LONG_TIMEOUT_MILLIS;
    }

    public void addTelemetry(EstimoteTelemetry telemetry, long timestamp) {
        upsert(entries, telemetryKey(telemetry), telemetry, DeviceType.TELEMETRY, timestamp);
    }

    /**
     * Expiry happens only here, so stale entries stay in the maps until the next snapshot. now
     * must come from the same clock as the timestamps passed to the add methods.
     */
    public Snapshot snapshot(long now) {
        removeExpired(entries, now);
        removeExpired(secondaryEntries, now);
        return new Snapshot(entries, secondaryEntries);
    }

    public static class Snapshot {
        public final Map<DeviceType, List> primaryValues = new HashMap<>();
        public final Map<DeviceType, List> secondaryValues = new HashMap<>();

        public Snapshot(ConcurrentHashMap<String, CacheEntry> entries, ConcurrentHashMap<String, CacheEntry> secondaryEntries) {
            // Every DeviceType gets a list, possibly empty, so the null branch in getPrimary and
            // getSecondary is not reached for any enum value.
            for (DeviceType type : DeviceType.values()) {
                primaryValues.put(type, new ArrayList());
                secondaryValues.put(type, new ArrayList());
            }

            for (CacheEntry entry : entries.values())
                primaryValues.get(entry.getType()).add(entry.getValue());

            for (CacheEntry entry : secondaryEntries.values())
                secondaryValues.get(entry.getType()).add(entry.getValue());
        }

        /**
         * The raw list is returned as List<T> through an unchecked conversion. The caller picks T
         * to match the stored objects, for example Beacon for ESTIMOTE_DEFAULT.
         */
        public <T> List<T> getPrimary(DeviceType type) {
            return primaryValues.get(type) != null ?
                    primaryValues.get(type) : Collections.<T>emptyList();
        }

        public <T> List<T> getSecondary(DeviceType type) {
            return secondaryValues.get(type) != null ?
                    secondaryValues.get(type) : Collections.<T>emptyList();
        }
    }

    /**
     * Uses the same key format as addBeacon but a separate map, so one beacon can appear in both
     * the primary and the secondary lists.
     */
    public void addSecondaryBeacon(Beacon beacon, long timestamp) {
        upsert(secondaryEntries, beaconKey(beacon), beacon, DeviceType.ESTIMOTE_DEFAULT, timestamp);
    }
}
