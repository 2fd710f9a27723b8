/*
 * Turns Estimote ranging scans into a list of known beacons sorted by average distance.
 * loadBeaconItems supplies the configured beacons, and startScanning connects to the Estimote
 * service and starts ranging. Each scan result is matched to those items by major and minor and
 * accumulated into BeaconEntry objects keyed the same way, then passed to the listener. The
 * walking flag decides whether entries reset on every scan or keep building up averages while the
 * user stands still.
 */
package io.cynevel.app.service.indoor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Region;

import io.cynevel.app.model.map.BeaconItem;
import io.cynevel.app.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconManager {
    /**
     * Built with null identifiers and a fixed name, which in the Estimote SDK matches any beacon.
     */
    private static final Region region = new Region("io.cynevel", null, null, null);
    private final Context context;
    private com.estimote.sdk.BeaconManager estimoteManager;
    private ArrayList<BeaconItem> beaconItems;
    private boolean walking = true;
    /**
     * Keyed by "major,minor" of the matched item, so several sightings of one beacon feed a single
     * entry.
     */
    private HashMap<String, BeaconEntry> beaconEntries;
    private int standingThreshold = 2;
    private int scanCount = 0;
    private boolean rangingStarted = false;

    public BeaconListener listener;

    /**
     * The Estimote manager and the entry map are only created when BLE is supported; otherwise
     * both stay null and the scanning methods do nothing.
     */
    public BeaconManager(Context context) {
        this.context = context;

        if (isBleSupported()) {
            beaconEntries = new HashMap<String, BeaconEntry>();
            estimoteManager = new com.estimote.sdk.BeaconManager(context);
            estimoteManager.setRangingListener(new com.estimote.sdk.BeaconManager.RangingListener() {
                @Override
                public void onBeaconsDiscovered(Region region, List<Beacon> foundBeacons) {
                    scanCount++;
                    // While walking, only the latest scan is kept
                    if (walking) {
                        AppLog.info("BeaconManager", "Is walking");
                        // Clearing here means each entry holds only this scan's sample, so
                        // averages reflect the current spot instead of earlier positions.
                        beaconEntries.clear();
                    } else {
                        AppLog.info("BeaconManager", "Standing still: " + beaconEntries.size() + " found");
                    }
                    int foundBeaconCount = 0;
                    for (Beacon beacon : foundBeacons) {
                        // Beacons without a configured item are dropped, so nothing is recorded
                        // until loadBeaconItems has run.
                        BeaconItem beaconItem = findBeaconItem(beacon);
                        if (beaconItem != null) {
                            String key = beaconItem.major + "," + beaconItem.minor;
                            if (!beaconEntries.containsKey(key)) {
                                beaconEntries.put(key, new BeaconEntry(beaconItem));
                            }
                            BeaconEntry beaconEntry = beaconEntries.get(key);
                            beaconEntry.addBeacon(beacon);
                            beaconEntries.put(key, beaconEntry);

                            foundBeaconCount++;
                        }
                    }
                    AppLog.info("BeaconManager", "Found correct beacons: " + foundBeaconCount + "/" + foundBeacons.size() + " of total " + beaconEntries.size());
                    if (listener != null) {
                        // Sorted by average distance on a copy, so the listener gets its own list
                        // in nearest-first order.
                        ArrayList<BeaconEntry> entries = new ArrayList<BeaconEntry>(beaconEntries.values());
                        Collections.sort(entries, BeaconEntry.BY_DISTANCE);

                        listener.onBeaconsUpdated(entries);
                    }
                }
            });
        } else {
            AppLog.debug("BeaconManager", "BLE is not available");
        }
    }

    /**
     * A linear search returning the first item whose major and minor both match, or null when no
     * items are loaded.
     */
    private BeaconItem findBeaconItem(Beacon beacon) {
        if (beaconItems != null) {
            for (BeaconItem item : beaconItems) {
                if (item.minor == beacon.getMinor() && item.major == beacon.getMajor()) {
                    return item;
                }
            }
        }
        return null;
    }

    private void startRanging() {
        // The flag stops a second connect while ranging is active, and stopScanning clears it so
        // ranging can start again.
        if (estimoteManager != null && !rangingStarted) {
            estimoteManager.connect(new com.estimote.sdk.BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    try {
                        AppLog.info("BeaconManager", "Starting ranging");
                        // Stopping first avoids ranging the same region twice when the service
                        // becomes ready again.
                        estimoteManager.stopRanging(region);
                        estimoteManager.startRanging(region);
                        rangingStarted = true;
                    } catch (Exception e) {
                        AppLog.debug("BeaconManager", "Cannot start ranging: " + e.getMessage());
                    }
                }
            });
        }
    }

    public ArrayList<BeaconEntry> getBeacons() {
        ArrayList<BeaconEntry> entries = new ArrayList<BeaconEntry>(beaconEntries.values());
        Collections.sort(entries, BeaconEntry.BY_DISTANCE);

        return entries;
    }

    /**
     * Replaces the whole configured list. Missing BLE support is only logged and the items are
     * still loaded.
     */
    public void loadBeaconItems(JSONArray data) {
        if (!isBleSupported()) {
            AppLog.error("BeaconManager", "No BLE support for device");
        }
        reset();

        beaconItems = new ArrayList<BeaconItem>();
        // Each array element becomes one BeaconItem, in array order.
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            BeaconItem item = new BeaconItem(obj);
            beaconItems.add(item);
        }
        AppLog.info("BeaconManager", "Found " + beaconItems.size() + " beaconItems");
    }

    /**
     * Takes effect at the next scan: true clears entries on every scan, false keeps accumulating
     * samples.
     */
    public void setWalking(boolean walking) {
        this.walking = walking;
    }

    public void startScanning() {
        if (estimoteManager != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(context, "Device does not have Bluetooth Low Energy", Toast.LENGTH_LONG).show();
            } else {
                // Turns the Bluetooth adapter on before ranging, since ranging needs it enabled.
                bluetoothAdapter.enable();
                startRanging();
            }
        }
    }


    public void stopScanning() {
        if (estimoteManager != null) {
            estimoteManager.stopRanging(region);
            rangingStarted = false;
        }
    }

    public boolean isBleSupported() {
        // Requires API 18 or later as well as the BLE system feature.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isReady() {
        // Ready means the Estimote manager exists and the device has a Bluetooth adapter; it says
        // nothing about whether ranging is running.
        return estimoteManager != null && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void reset() {

    }

    /**
     * Receives the nearest-first entry list after every scan.
     */
    interface BeaconListener {
        void onBeaconsUpdated(ArrayList<BeaconEntry> beacons);
    }
}
