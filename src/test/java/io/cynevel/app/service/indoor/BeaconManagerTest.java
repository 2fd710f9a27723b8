/*
 * Checks that the beacon scan path reports the venue's beacons to a listener, with a smoothed
 * distance for each one. Each test first syncs the event and binds the beacon service through the
 * shared support class. It then puts a listener on the manager and starts scanning. Advertisements
 * are injected next, and the main looper is idled so that scheduled scans and callbacks run. The
 * second test also makes the system refuse the running scan. It then checks that beacons seen
 * afterwards are still reported.
 */
package io.cynevel.app.service.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.views.map.MapTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Issue 15: the beacon SDK's scan path (scheduler, scanner, signal filter, tracker) reporting the
 * venue's beacons to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MapTestSupport.BleApplication.class)
public class BeaconManagerTest {

    @After
    public void tearDown() {
        // Runs after every test, so no backend from one test is left running into the next.
        TestBackend.stop();
    }

    /**
     * Cleared and refilled on every listener call, so it always holds only the latest ranging
     * result. The assertions read it after the looper has been idled.
     */
    private final ArrayList<BeaconEntry> ranged = new ArrayList<>();

    /** The app ranges the venue's beacons, keeping the latest ranging result. */
    private void startRanging() throws Exception {
        TFApplication app = MapTestSupport.syncEvent();
        MapTestSupport.bindBeaconService(app);
        BeaconManager beacons = app.getEventManager().getBeaconManager();
        // Set before startScanning, so that even the first ranging result reaches the list.
        beacons.listener = new BeaconManager.BeaconListener() {
            @Override
            public void onBeaconsUpdated(ArrayList<BeaconEntry> entries) {
                ranged.clear();
                ranged.addAll(entries);
            }
        };
        beacons.startScanning();
        // Lets the work that starting the scan posted to the main looper run before any
        // advertisement is injected.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scannedAdvertisementIsRangedWithItsSignalSmoothed() throws Exception {
        startRanging();

        MapTestSupport.advertise("00:00:00:00:00:02", 100, 2, -70);
        // The 300 ms gaps spread the three readings of the same beacon over time rather than
        // delivering them together.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        MapTestSupport.advertise("00:00:00:00:00:02", 100, 2, -70);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        MapTestSupport.advertise("00:00:00:00:00:02", 100, 2, -60);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, ranged.size());
        assertEquals("b-stage", ranged.get(0).getLabel());
        // -70 dBm alone is 3.5 m and -60 dBm 1.1 m (measured power -59 dBm at 1 m)
        double distance = ranged.get(0).getAverageDistance();
        // Both bounds are strict and lie just inside the single-reading distances, 10^(11/20) ≈
        // 3.548 m and 10^(1/20) ≈ 1.122 m. So the reported value matches neither raw reading
        // alone.
        assertTrue("distance " + distance, distance > 1.13 && distance < 3.5);
    }

    @Test
    public void steadySignalKeepsItsDistanceAndScanRefusedForItsFiltersGoesOn() throws Exception {
        startRanging();
        MapTestSupport.advertise("00:00:00:00:00:01", 100, 1, -70);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A single steady reading gives exactly the raw distance: (-59 - (-70)) / 20 = 11/20, and
        // 10^(11/20) ≈ 3.548 m.
        assertEquals(Math.pow(10, 11 / 20.0), ranged.get(0).getAverageDistance(), 1e-9); // -70 dBm

        // the system refuses the running scan for its hardware filters (error -99)
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Every registered callback has its scan stopped and is then told the scan failed with the
        // code given above.
        for (ScanCallback callback : new ArrayList<>(MapTestSupport.scanCallbacks())) {
            scanner.stopScan(callback);
            callback.onScanFailed(-99);
        }
        MapTestSupport.advertise("00:00:00:00:00:02", 100, 2, -70);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two entries means the first beacon is still listed and the one advertised after the
        // failure was picked up, so scanning went on.
        assertEquals(2, ranged.size());
    }
}
