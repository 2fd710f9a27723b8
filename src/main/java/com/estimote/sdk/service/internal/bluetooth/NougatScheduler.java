/*
 * Runs the same scan and wait cycle as BasicScheduler, with handler ticks in foreground and system
 * alarms otherwise feeding onAlarm, but with two changes. In background mode, setScanPeriod raises
 * the scan time to 6000 ms whenever scan plus wait does not exceed 6000 ms. For periods still that
 * short, onAlarm keeps switching states and reporting cycles but leaves the scanner running. In
 * batch mode, each tick in either app mode only checks how long ago a cycle was last reported and
 * flushes results through release(), instead of pausing and restarting the scanner.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.internal.ServiceHandler;
import com.estimote.sdk.utils.Preconditions;
import com.estimote.sdk.utils.logging.Logger;

public class NougatScheduler implements ScanController {

  private ScanPeriodData scanPeriodData;
  private final ServiceHandler handler;
  private final Context context;
  private final BluetoothScanner scanner;
  /**
   * Null until the first setScanPeriod call. While it is null, scheduleAlarm uses the system
   * alarm.
   */
  private AppState scheduleState;
  private NougatSchedulerState state;
  private final boolean batchMode;
  private final ScanListener callback;
  private long lastSetTime = -1;
  private long nextAlarmDelay = 0;
  private Runnable alarmRunnable;

  /**
   * Set only by start() and by the batch flush in onAlarm.
   */
  private long lastScanTime;

  private void scheduleAlarm(final Context context, long alarmMillis) {
    if (scheduleState == AppState.FOREGROUND) {
      alarmRunnable = new Runnable() {
        @Override public void run() {
          onAlarm(AlarmType.HANDLER_ALARM);
        }
      };
      handler.executeDelayed(alarmRunnable, alarmMillis);

      // The backup system alarm is re-armed only after nextAlarmDelay ms. For example, scan 6000
      // plus wait 0 gives 24000, which is capped to 10000 ms.
      if (lastSetTime == 0 || SystemClock.elapsedRealtime() - nextAlarmDelay > (this.lastSetTime)) {
        this.lastSetTime = SystemClock.elapsedRealtime();
        this.nextAlarmDelay = Math.min( (scanPeriodData.scanPeriodMillis + scanPeriodData.waitTimeMillis) * 4, 10000);
        BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, this.nextAlarmDelay);
      }
    } else {
      BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, alarmMillis);
    }

  }

  /**
   * In foreground only the handler runnable is cancelled. Otherwise the system alarm is cancelled
   * when INITIALIZED, or while SCANNING if scanPeriodMillis changes.
   */
  private void cancelAlarm(final Context context, final ScanPeriodData scanPeriod) {
    if (scheduleState == AppState.FOREGROUND) {
      handler.cancel(alarmRunnable);
    } else if (scanPeriodData.scanPeriodMillis != scanPeriod.scanPeriodMillis && state == NougatSchedulerState.SCANNING
        || state == NougatSchedulerState.INITIALIZED) {
      BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
    }
  }

  public NougatScheduler(final Context context, final ServiceHandler handler,
      final ScanPeriodData scanPeriod, final BluetoothScanner scanner,
      boolean batchMode, ScanListener callback) {
    this.handler = Preconditions.checkNotNull(handler, "handler == null");
    this.context = Preconditions.checkNotNull(context, "context == null");
    this.scanPeriodData = Preconditions.checkNotNull(scanPeriod, "scanPeriods == null");
    this.callback = Preconditions.checkNotNull(callback, "callback != null");
    this.scanner = scanner;
    this.batchMode = batchMode;
    setState(NougatSchedulerState.INITIALIZED);
  }

  private enum NougatSchedulerState {
    INITIALIZED, SCANNING, WAITING
  };

  private void setState(NougatSchedulerState state) {
    this.state = state;
  }

  private boolean isValidPeriod(ScanPeriodData period) {
    // The check is strict: 5000 + 1000 = 6000 fails, while 5000 + 1001 passes.
    return period.scanPeriodMillis + period.waitTimeMillis > 6 * 1000;
  }

  private ScanPeriodData clampPeriod(ScanPeriodData period)
  {
    if(!isValidPeriod(period)) {
      Logger.verbose("Scan period is too short for Android Nougat. Changed scan time to 6000 ms, and wait time to " + period.waitTimeMillis + " ms. Nougat allows only max 5 possible scan start/stops per 30s.");
      // Only the scan time changes. For example, (1000, 2000) becomes (6000, 2000), whose sum of
      // 8000 passes isValidPeriod, so a clamped period is always valid.
      return new ScanPeriodData(6 * 1000, period.waitTimeMillis);
    }
    else return  period;
  }

  @Override
  public void setScanPeriod(ScanPeriodData scanPeriod, AppState scanType) {
    // The caller's unclamped period is compared with the stored, possibly clamped one, so
    // repeating a clamped background request does not return early.
    if (scanPeriod.equals(this.scanPeriodData) && scanType == this.scheduleState) {
      return;
    }

    Logger.debug("Setting scan periods: " + scanPeriod.toString() + " new scan type = " + scanType);

    //if scan time is too short, Android limits the scanning
    if(scanType == AppState.BACKGROUND) {
      // Foreground periods are never clamped, so they may stay short.
      scanPeriod = clampPeriod(scanPeriod);
    }

    if (state == NougatSchedulerState.SCANNING || state == NougatSchedulerState.WAITING) {
      // The old timer is cancelled under the old mode, and a timer for the new scan length is
      // armed. The state is kept.
      cancelAlarm(context, scanPeriod);
      this.scheduleState = scanType;
      scheduleAlarm(context, scanPeriod.scanPeriodMillis);
    } else {
      this.scheduleState = scanType;
    }
    // Stored last, so scheduleAlarm above still derives its backup delay from the previous period.
    this.scanPeriodData = scanPeriod;
  }

  @Override public void onAlarm(AlarmType type) {
    if (state == NougatSchedulerState.INITIALIZED || (
          type == AlarmType.SYSTEM_ALARM && scheduleState == AppState.FOREGROUND)) {
      return;
    }

    Logger.debug("Scheduler received alarm tick. Type = " + type);

    handler.execute(new Runnable() {
      @Override public void run() {
        // Unlike BasicScheduler, batch ticks are handled the same way in foreground and
        // background.
        if(batchMode) {
          //in batch mode, flush pending results when no cycle has been reported for too long
          if(state == NougatSchedulerState.SCANNING && lastScanTime != -1) {
            // For example, scan 6000 plus wait 2000 plus 7000 gives 15000 ms. Once that passes
            // without a reported cycle, pending results are flushed and a cycle is reported.
            if(SystemClock.elapsedRealtime() - lastScanTime > scanPeriodData.scanPeriodMillis +  scanPeriodData.waitTimeMillis + 7000) { //flush and request a callback
              scanner.release();
              lastScanTime = SystemClock.elapsedRealtime();
              callback.onScanCycleFinished();
            }
          }
          scheduleAlarm(context, scanPeriodData.scanPeriodMillis);
        }
        else if (state == NougatSchedulerState.SCANNING) {
          callback.onScanCycleFinished();
          if (scanPeriodData.waitTimeMillis == 0) {
            //keep scanning
            scheduleAlarm(context, scanPeriodData.scanPeriodMillis);
          } else {
            // Short foreground periods keep the scanner running through the wait phase, while the
            // state still alternates.
            if(isValidPeriod(scanPeriodData)) {
              Logger.verbose("Scheduler stopping scan");
              scanner.pause();
            }
            setState(NougatSchedulerState.WAITING);
            scheduleAlarm(context, scanPeriodData.waitTimeMillis);
          }
        } else if (state == NougatSchedulerState.WAITING) {
          // Matches the check above, so the scanner is restarted only if it was paused for the
          // wait phase.
          if(isValidPeriod(scanPeriodData)) {
            Logger.verbose("Scheduler starting scan");
            scanner.start();
          }
          setState(NougatSchedulerState.SCANNING);
          scheduleAlarm(context, scanPeriodData.scanPeriodMillis);
        }
      }
    });
  }

  /**
   * Returns true without touching the scanner when already active. If scanner.start() fails,
   * returns false without arming a timer or changing state.
   */
  @Override public synchronized boolean start() {
    if (state != NougatSchedulerState.SCANNING && state != NougatSchedulerState.WAITING) {
      if (!scanner.start()) {
        Logger.debug("Could not start Bluetooth scanning");
        return false;
      }
      scheduleAlarm(context, scanPeriodData.scanPeriodMillis);
      lastScanTime = SystemClock.elapsedRealtime();
      setState(NougatSchedulerState.SCANNING);
    }
    return true;
  }

  /**
   * Does nothing when already INITIALIZED. stop() always acts and calls scanner.stop().
   */
  @Override public synchronized void pause() {
    if (state != NougatSchedulerState.INITIALIZED) {
      setState(NougatSchedulerState.INITIALIZED);
      cancelAlarm(context, scanPeriodData);
      scanner.pause();
    }
  }

  @Override public synchronized void stop() {
    setState(NougatSchedulerState.INITIALIZED);
    cancelAlarm(context, scanPeriodData);
    scanner.stop();
  }

}
