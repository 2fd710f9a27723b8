/*
 * Wraps the platform BluetoothLeScanner and forwards every scan result to the ScanListener, with
 * its record reparsed by the repackaged ScanRecord parser. Whether batched delivery is used is
 * fixed at construction. configure() builds scan settings from a scan period and the app mode, and
 * onSignalState() replaces the hardware filters; both restart a running scan so that startScan
 * receives the new values. The scanning flag is set by a successful start() and cleared by pause()
 * and by scan failures, and start() does nothing while it is set. Without Bluetooth LE, the
 * adapter, scanner, callback and settings builder stay null.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.estimote.sdk.service.internal.DeviceCompat;
import com.estimote.sdk.service.internal.ScanFilterFactory;
import com.estimote.sdk.service.internal.filter.SignalState;
import com.estimote.sdk.utils.ObjectUtils;
import com.estimote.sdk.utils.Preconditions;
import com.estimote.sdk.utils.SdkFlag;
import com.estimote.sdk.utils.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LeScanner2 implements BluetoothScanner {

  protected ScanPeriodData scanPeriod;
  private final Context context;
  private final BluetoothAdapter bluetoothAdapter;
  private BluetoothLeScanner bluetoothLeScanner;
  private final ScanCallback scanCallback;
  private final ScanSettings.Builder scanSettingsBuilder;
  /**
   * Fixed after construction. True only if the adapter supports offloaded batching,
   * DISABLE_BATCH_SCANNING is unset and DeviceCompat allows batching.
   */
  private boolean batchScanning;
  /**
   * Once a -99 failure sets this flag, it stays set and onSignalState no longer installs filters.
   */
  private boolean hardwareFiltersDisabled;

  private final ScanController.ScanListener callback;
  private final List<ScanFilter> filters = new ArrayList<>();

  /**
   * The failure code last handled. start() resets it to null, so the next failure is handled even
   * if its code repeats.
   */
  private Integer lastErrorCode;
  private boolean scanning;

  private long lastScanTime = 0;

  public LeScanner2(final Context context, final ScanPeriodData scanPeriod, ScanController.ScanListener callback) {
    this.context = Preconditions.checkNotNull(context, "context == null");
    this.callback = Preconditions.checkNotNull(callback, "callback == null");

    if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      Logger.warn("No Bluetooth LE on this device.");
      this.bluetoothAdapter = null;
      this.bluetoothLeScanner = null;
      this.scanCallback = null;
      this.scanSettingsBuilder = null;
    }
    else {
      final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      this.bluetoothAdapter = bluetoothManager.getAdapter();

      if(this.bluetoothAdapter != null)
      {
        //the batching support check may throw an NPE
        try {
          this.batchScanning = this.bluetoothAdapter.isOffloadedScanBatchingSupported()
              && !SdkFlag.DISABLE_BATCH_SCANNING.isSet(context)
              && DeviceCompat.supportsBatchScanning();
        }
        catch (NullPointerException npe) {
          this.batchScanning = false;
        }
        // May be null here; start() asks the adapter again before scanning.
        this.bluetoothLeScanner = this.bluetoothAdapter.getBluetoothLeScanner();
      }
      else {
        this.batchScanning = false;
      }

      this.scanSettingsBuilder = new ScanSettings.Builder();
      // Runs before scanCallback is assigned and while scanning is still false, so it only fills
      // the builder. A subclass override of configure runs here too.
      configure(scanPeriod, true, false);
      this.scanCallback = createScanCallback();
    }
  }

  private com.estimote.sdk.repackaged.android_21.ScanRecord parseScanRecord(ScanRecord scanRecord) {
    return com.estimote.sdk.repackaged.android_21.ScanRecord.parseFromBytes(scanRecord.getBytes());
  }

  private ScanCallback createScanCallback() {
    return new ScanCallback() {
      @Override
      public void onBatchScanResults(List<ScanResult> results) {
        lastScanTime = SystemClock.elapsedRealtime();
        for (ScanResult result : results) {
          // Timestamps are converted from nanoseconds to milliseconds; for example, 2500000000 ns
          // becomes 2500 ms.
          callback.onDeviceScanned(
              result.getDevice(),
              result.getRssi(),
              parseScanRecord(result.getScanRecord()),
              TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
        }

        // An empty batch does not count as a finished cycle.
        if (!results.isEmpty()) {
          callback.onScanCycleFinished();
        }
      }

      @Override
      public void onScanFailed(int errorCode) {
        scanning = false;
        // A code equal to the last handled one is ignored, so a repeating failure is logged and
        // handled once.
        if (!ObjectUtils.equal(lastErrorCode, errorCode)) {
          lastErrorCode = errorCode;
          Logger.error(String.format("Unable to start BLE scanning. Error code %d", errorCode));

          if(errorCode == -99)
          {
            //hardware filters fix - turn them off
            Logger.debug("Detected hardware filters problem (too many filters). Switching hardware filters off.");
            // Filters are cleared so that the scan started next has no hardware filters.
            hardwareFiltersDisabled = true;
            filters.clear();
            // The failed scan is not running any more, so it is started again rather than
            // restarted.
            start();
          }
          else {
            // Every other failure code reaches the listener as -1.
            callback.onScanError(-1);
          }
        }

      }

      @Override
      public void onScanResult(int callbackType, ScanResult result) {
        callback.onDeviceScanned(
            result.getDevice(),
            result.getRssi(),
            parseScanRecord(result.getScanRecord()),
            TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
      }
    };
  }



  private boolean isBluetoothOff() {
    try {
      // A missing adapter counts as off. So does an enabled adapter whose state is not STATE_ON.
      return bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON;
    }
    catch (Exception e) {
      //an exception from the adapter is treated as Bluetooth being on
      return false;
    }
  }

  private void restartScanIfRunning()
  {
    // pause() flushes pending batch results and stops the scan. start() then passes the current
    // filters and settings to startScan.
    if(scanning)
    {
      Logger.debug("Restarting scan");
      pause();
      start();
    }
  }

  @Override
  public void onSignalState(SignalState state) {
    // Filters are left unchanged when there is no adapter, Bluetooth is off, offloaded filtering
    // is unsupported, the SDK flag disables it, or a -99 failure turned it off.
    if (bluetoothAdapter == null || isBluetoothOff() || !bluetoothAdapter.isOffloadedFilteringSupported()
        || SdkFlag.DISABLE_HARDWARE_FILTERING.isSet(context)
          || hardwareFiltersDisabled
        )
    {
      return;
    }

    if(DeviceCompat.supportsHardwareFiltering())
    {
      // The whole list is replaced, not merged, with the filters built for the new signal state.
      filters.clear();
      filters.addAll(ScanFilterFactory.createFilters(state));
      Logger.info("Filters updated: " + filters.size() + " filters");
      restartScanIfRunning();
    }
  }

  @Override
  public void configure(final ScanPeriodData scanPeriod, final boolean inBackground, boolean isInAnyRegion) {

    Logger.debug("Updating scan settings: " + scanPeriod.toString() + " bg mode = " + inBackground + " isInAnyRegion = " + isInAnyRegion);

    this.scanPeriod = scanPeriod;
    if (scanSettingsBuilder != null) {
      // In batch mode outside every region, results are held for one scan period (for example
      // 10000 ms) and delivered through onBatchScanResults. Otherwise the delay is 0 and each
      // result arrives through onScanResult.
      if(batchScanning && !isInAnyRegion) {
        this.scanSettingsBuilder.setReportDelay(scanPeriod.scanPeriodMillis);
      }
      else {
        this.scanSettingsBuilder.setReportDelay(0);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
      }
      // Background uses the balanced mode; foreground uses low latency.
      this.scanSettingsBuilder.setScanMode(inBackground ? ScanSettings.SCAN_MODE_BALANCED : ScanSettings.SCAN_MODE_LOW_LATENCY);
      restartScanIfRunning();
    }

  }

  @Override
  public synchronized boolean start() {
    // Returns false when already scanning, with no adapter, with Bluetooth off, or when no LE
    // scanner can be obtained. Returns true only after startScan returns without throwing.
    if (!scanning) {
      if (bluetoothAdapter == null) {
        Logger.debug("No bluetooth adapter on this device, not starting scanning.");
      } else if (isBluetoothOff()) {
        Logger.debug("Bluetooth is off, not starting scanning");
      } else {
        if(bluetoothLeScanner == null) {
          bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if(bluetoothLeScanner == null) {
          Logger.debug("Bluetooth is disabled, not starting scanning");
        }
        else {
          try {
            lastErrorCode = null;
            bluetoothLeScanner.startScan(filters, scanSettingsBuilder.build(), scanCallback);
            Logger.debug("STARTED SCAN");
          }
          catch (Exception e) {
            // A throwing startScan is reported to the listener as -1, and scanning stays false.
            Logger.info("Bluetooth is off, not starting scanning", e);
            callback.onScanError(-1);
            return false;
          }

          scanning = true;

          return true;
        }
      }
    }

    return false;
  }

  @Override public synchronized void pause() {
    try {
      // stopScan is attempted only for a running scan with Bluetooth on; otherwise only the flag
      // is cleared.
      if (scanning && bluetoothLeScanner != null && bluetoothAdapter != null
          && !isBluetoothOff()
          && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
        // Pending batch results are flushed first, so they reach the listener before the scan
        // stops.
        release();
        bluetoothLeScanner.stopScan(scanCallback);
        Logger.debug("STOPPED SCAN");
      }
    } catch (Exception e) {
      Logger.info("BluetoothAdapter throws unexpected exception", e);
    }
    // Cleared even when stopping threw, so a later start() tries again.
    scanning = false;
  }

  @Override public void stop() {
    pause();
  }

  @Override public void release() {
    // Flushes only in batch mode, and the flushed results arrive through onBatchScanResults.
    if(this.batchScanning && scanCallback != null)
    {
      Logger.debug("Flushing pending batch scan.");
      bluetoothLeScanner.flushPendingScanResults(scanCallback);
    }
  }

  public boolean isBatchScanning()
  {
      return batchScanning;
  }
}
