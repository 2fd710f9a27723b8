// Stand-in for the Estimote Android SDK (not served on a public registry): the beacon service. It runs the
// scan cycles with the scheduler and scanner of the SDK pieces in the tree (NougatScheduler and
// NougatLeScanner from Android 7, BasicScheduler and LeScanner2 from Android 5, else
// AlarmScanController and LeScanner), reads iBeacon advertisements, smooths each device's signal
// (SignalFilterManager), keeps the devices seen (BeaconTracker) and, at the end of each cycle,
// reports the beacons of each ranged region. Its work runs on the main looper.
package com.estimote.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.connection.internal.DeviceType;
import com.estimote.sdk.repackaged.android_21.ScanRecord;
import com.estimote.sdk.service.internal.ScanFilterFactory;
import com.estimote.sdk.service.internal.ServiceHandler;
import com.estimote.sdk.service.internal.bluetooth.AlarmScanController;
import com.estimote.sdk.service.internal.bluetooth.BasicScheduler;
import com.estimote.sdk.service.internal.bluetooth.BeaconTracker;
import com.estimote.sdk.service.internal.bluetooth.BluetoothScanner;
import com.estimote.sdk.service.internal.bluetooth.LeScanner;
import com.estimote.sdk.service.internal.bluetooth.LeScanner2;
import com.estimote.sdk.service.internal.bluetooth.NougatLeScanner;
import com.estimote.sdk.service.internal.bluetooth.NougatScheduler;
import com.estimote.sdk.service.internal.bluetooth.ScanController;
import com.estimote.sdk.service.internal.bluetooth.ScanPeriodData;
import com.estimote.sdk.service.internal.filter.SignalFilterManager;
import com.estimote.sdk.service.internal.filter.SignalState;
import com.estimote.sdk.utils.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BeaconService extends Service implements ScanController.ScanListener {
    static final String ACTION_SCAN_ALARM = "com.estimote.sdk.service.SCAN_ALARM";
    /** Foreground ranging: scan cycles of one second with no wait between them. */
    static final ScanPeriodData FOREGROUND_SCAN_PERIOD = new ScanPeriodData(1000, 0);

    public class LocalBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }

    private final Map<Region, BeaconManager.RangingListener> rangedRegions = new LinkedHashMap<>();
    private final BeaconTracker beaconTracker = new BeaconTracker();
    private SignalFilterManager signalFilterManager;
    private BluetoothScanner scanner;
    private ScanController scanController;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceHandler handler = new ServiceHandler(Looper.getMainLooper());
        signalFilterManager = new SignalFilterManager(this);
        beaconTracker.setScanPeriodData(FOREGROUND_SCAN_PERIOD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            scanner = new NougatLeScanner(this, FOREGROUND_SCAN_PERIOD, this);
            scanController = new NougatScheduler(this, handler, FOREGROUND_SCAN_PERIOD, scanner, ((LeScanner2) scanner).isBatchScanning(), this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner = new LeScanner2(this, FOREGROUND_SCAN_PERIOD, this);
            scanController = new BasicScheduler(this, handler, FOREGROUND_SCAN_PERIOD, scanner, ((LeScanner2) scanner).isBatchScanning(), this);
        } else {
            scanner = new LeScanner(this, this);
            scanController = new AlarmScanController(this, handler, FOREGROUND_SCAN_PERIOD, scanner, this);
        }
        scanner.configure(FOREGROUND_SCAN_PERIOD, false, false);
        scanController.setScanPeriod(FOREGROUND_SCAN_PERIOD, ScanController.AppState.FOREGROUND);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SCAN_ALARM.equals(intent.getAction()) && scanController != null) {
            scanController.onAlarm(ScanController.AlarmType.SYSTEM_ALARM);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        scanController.stop();
        super.onDestroy();
    }

    public void startRanging(Region region, BeaconManager.RangingListener listener) {
        rangedRegions.put(region, listener);
        updateSignalState();
        if (!scanController.start()) {
            Logger.warn("Ranging started, but Bluetooth scanning did not");
        }
    }

    public void stopRanging(Region region) {
        rangedRegions.remove(region);
        updateSignalState();
        if (rangedRegions.isEmpty()) {
            scanController.stop();
            beaconTracker.clear();
        }
    }

    private void updateSignalState() {
        SignalState state = new SignalState();
        state.regions = new ArrayList<>(rangedRegions.keySet());
        scanner.onSignalState(state);
    }

    /**
     * The iBeacon in the advertisement (Apple data: 0x02 0x15, UUID, major, minor, measured power),
     * or null.
     */
    private static Beacon readIBeacon(ScanRecord record, String macAddress, int rssi) {
        byte[] data = record == null ? null : record.getManufacturerSpecificData(ScanFilterFactory.APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 21);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        return new Beacon(uuid, macAddress, major, minor, buffer.get(), rssi);
    }

    @Override
    public void onDeviceScanned(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp) {
        Beacon beacon = readIBeacon(scanRecord, device.getAddress(), rssi);
        if (beacon != null) {
            int filteredRssi = signalFilterManager.filterSignal(device, rssi, timestamp, DeviceType.ESTIMOTE_DEFAULT);
            beaconTracker.addBeacon(new Beacon(beacon.getProximityUUID(), device.getAddress(), beacon.getMajor(),
                    beacon.getMinor(), beacon.getMeasuredPower(), filteredRssi), timestamp);
        }
    }

    @Override
    public void onScanCycleFinished() {
        List<Beacon> beacons = beaconTracker.snapshot(SystemClock.elapsedRealtime()).getPrimary(DeviceType.ESTIMOTE_DEFAULT);
        for (Map.Entry<Region, BeaconManager.RangingListener> entry : new ArrayList<>(rangedRegions.entrySet())) {
            Region region = entry.getKey();
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if ((region.getProximityUUID() == null || region.getProximityUUID().equals(beacon.getProximityUUID()))
                        && (region.getMajor() == null || region.getMajor() == beacon.getMajor())
                        && (region.getMinor() == null || region.getMinor() == beacon.getMinor())) {
                    inRegion.add(beacon);
                }
            }
            entry.getValue().onBeaconsDiscovered(region, inRegion);
        }
    }

    @Override
    public void onScanError(int errorCode) {
        Logger.error("Bluetooth scan error " + errorCode);
    }

    /**
     * Wakes the service for the next step of the scan cycle when the scheduler uses the system
     * alarm.
     */
    public static class ScanAlarmBroadcastReceiver extends BroadcastReceiver {

        private static PendingIntent alarmIntent(Context context) {
            return PendingIntent.getBroadcast(context, 0, new Intent(context, ScanAlarmBroadcastReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        public static void setAlarm(Context context, long delayMillis) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, alarmIntent(context));
        }

        public static void cancelAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent(context));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(context, BeaconService.class).setAction(ACTION_SCAN_ALARM));
        }
    }
}
