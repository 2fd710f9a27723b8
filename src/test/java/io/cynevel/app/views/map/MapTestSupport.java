/*
 * Prepares Robolectric tests of the indoor map. syncEvent starts the test backend, launches the
 * splash screen and drives the cache jobs until the busiest level, zone 308 and the stored beacon
 * list all exist, and keeps the backend for backend(). setup brings a MapActivity controller up
 * with the user pulse cleared before any later lifecycle step idles the looper. bindBeaconService
 * hands the beacon SDK a real service binder, so the SDK can register the scan callbacks that
 * advertise later feeds. waitFor is the polling loop that lets main-looper and background work
 * interleave.
 */
package io.cynevel.app.views.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.activeandroid.query.Select;
import com.estimote.sdk.service.BeaconService;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.JSONModel;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.views.splash.SplashActivity;
import io.cynevel.backend.BackendServer;
import io.cynevel.sdw.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Test support for the indoor map: the app with the backend's default event synced into its cache,
 * and a Bluetooth LE device whose scanner reports iBeacon advertisements.
 */
public final class MapTestSupport {
    /**
     * Set by syncEvent and read by backend(); it is null before the first syncEvent.
     */
    private static BackendServer backend;
    /**
     * Proximity UUID written, as its two 64-bit halves, into every advertisement that advertise
     * builds.
     */
    static final UUID ESTIMOTE_UUID = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");

    /** The app on a device with Bluetooth LE (BeaconManager checks the feature when the app starts). */
    public static class BleApplication extends TFApplication {
        @Override
        public void onCreate() {
            // Set ahead of super.onCreate so the feature is already present when the start-up
            // check runs.
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            super.onCreate();
        }
    }

    /** Starts the backend and the app, and runs the app's cache update until the map data is in. */
    public static TFApplication syncEvent() throws Exception {
        final TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        backend = TestBackend.start();
        // the splash screen loads the event and starts the cache update
        StartChain.launch(SplashActivity.class);
        // The cache update runs as a started service, so waiting for a start request means the
        // splash chain has reached it before the jobs are driven.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Stops only when all three hold: the map manager has a busiest level, zone 308 is cached
        // and the beacon JSON row is stored.
        StartChain.runCacheJobs(() -> !app.getEventManager().getMapManager().getBusiestLevel().isEmpty()
                && ZoneItem.get(308L) != null
                && new Select().from(JSONModel.class).where("id = ?", JSONModel.ID_BEACONS).exists());
        StartChain.idle(300); // the beacon list goes to BeaconManager (on the main thread) once it is stored
        return app;
    }

    /**
     * Sets the map screen up. Robolectric steps a view animation frame by frame while the looper idles, and the
     * user marker's pulse (a set of endless animations) would never end: it is stopped once the screen is made.
     */
    public static ActivityController<MapActivity> setup(ActivityController<MapActivity> controller) {
        // Only create runs first, so the view exists and can be cleared before start, resume and
        // visible let the looper idle.
        controller.create().get().findViewById(R.id.user_pulse).clearAnimation();
        // topActivityResumed(true) also delivers the top-resumed callback, which resume() alone
        // does not.
        return controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    /** The backend replacement the app talks to. */
    public static BackendServer backend() {
        return backend;
    }

    /** Runs the main looper until the condition holds (background work runs meanwhile). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 1000 times, 20 ms apart, so a condition that stays false fails after
        // roughly 20 seconds; a condition already true skips the loop and gets only the final
        // idle.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1000);
            ShadowLooper.idleMainLooper();
            // A real sleep gives background threads time to post their results to the main looper.
            Thread.sleep(20);
        }
        // One more idle runs whatever the work that made the condition true has just posted.
        ShadowLooper.idleMainLooper();
    }

    /** Binds the beacon SDK's service for the app, as the system does on a device. */
    public static void bindBeaconService(TFApplication app) {
        // setupService creates the service and runs its onCreate; its onBind(null) binder is what
        // the app's bind will receive.
        BeaconService service = Robolectric.setupService(BeaconService.class);
        // From here on, a bindService for this component from the app connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class), service.onBind(null));
    }

    /** The scan callbacks the beacon SDK has registered with the Bluetooth LE scanner. */
    public static java.util.Set<ScanCallback> scanCallbacks() {
        // If nothing has started a scan, the set is empty and advertise delivers nothing.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /** The scanner reports an iBeacon advertisement (measured power -59 dBm at 1 m) from the device. */
    public static void advertise(String address, int major, int minor, int rssi) {
        // 9 fixed bytes, 16 for the UUID, two each for major and minor and one for the measured
        // power fill exactly 30.
        ByteBuffer bytes = ByteBuffer.allocate(30);
        bytes.put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        bytes.putLong(ESTIMOTE_UUID.getMostSignificantBits()).putLong(ESTIMOTE_UUID.getLeastSignificantBits());
        // Major and minor keep only their low 16 bits, so values above 65535 wrap; for example
        // 65537 is written as 1.
        bytes.putShort((short) major).putShort((short) minor).put((byte) -59);
        // getRemoteDevice needs a valid Bluetooth address string such as 00:11:22:33:44:55. The
        // timestamp is read from the current clock on each call.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(bytes.array()), rssi, SystemClock.elapsedRealtimeNanos());
        // Every registered callback gets the same result as an all-matches report.
        for (ScanCallback callback : scanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
