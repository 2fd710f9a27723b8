/*
 * Drives a scanner through repeating scan and wait phases with two timers, both of which end in
 * onAlarm. In foreground mode the timer is a delayed runnable on the ServiceHandler; in other
 * modes it is a system alarm set through BeaconService.ScanAlarmBroadcastReceiver. onAlarm runs
 * its step on the handler: it moves between SCANNING and WAITING, pauses or starts the scanner,
 * reports finished cycles to the listener and arms the next timer. start() must succeed first,
 * because onAlarm ignores ticks while INITIALIZED. pause() and stop() return the scheduler to
 * INITIALIZED.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.internal.ServiceHandler;
import com.estimote.sdk.utils.Preconditions;
import com.estimote.sdk.utils.logging.Logger;

public class BasicScheduler implements ScanController {

  private ScanPeriodData scanPeriodData;
  private final ServiceHandler handler;
  private final Context context;
  private final boolean batchMode;
  private final BluetoothScanner scanner;
  /**
   * Null until the first setScanPeriod call. While it is null, scheduleAlarm takes the
   * system-alarm branch and onAlarm never takes the batch branch.
   */
  private AppState scheduleState;
  private SchedulerState state;
  private final ScanListener callback;
  /**
   * With lastSetTime at -1 and nextAlarmDelay at 0, the first foreground scheduleAlarm sees
   * elapsedRealtime() - 0 > -1 and so arms the backup system alarm.
   */
  private long lastSetTime = -1;
  private long nextAlarmDelay = 0;
  private Runnable alarmRunnable;

  /**
   * Set only by start() and by the batch hard reset in onAlarm.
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

      // In foreground a backup system alarm is armed as well, but only after more than
      // nextAlarmDelay ms have passed since the last one, so each handler tick does not re-arm it.
      // onAlarm drops SYSTEM_ALARM ticks in foreground.
      if (lastSetTime == 0 || SystemClock.elapsedRealtime() - nextAlarmDelay > (this.lastSetTime)) {
        this.lastSetTime = SystemClock.elapsedRealtime();
        // Four full cycles, capped at 10 s. For example, scan 1000 plus wait 500 gives 6000 ms,
        // and scan 2000 plus wait 1000 gives 12000, which is capped to 10000.
        this.nextAlarmDelay = Math.min( (scanPeriodData.scanPeriodMillis + scanPeriodData.waitTimeMillis) * 4, 10000);
        BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, this.nextAlarmDelay);
      }
    } else {
      BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, alarmMillis);
    }

  }

  /**
   * In foreground only the handler runnable is cancelled. Otherwise the system alarm is cancelled
   * when the state is INITIALIZED, or while SCANNING if the given scanPeriodMillis differs from
   * the stored one.
   */
  private void cancelAlarm(final Context context, final ScanPeriodData scanPeriod) {
    if (scheduleState == AppState.FOREGROUND) {
      handler.cancel(alarmRunnable);
    } else if (scanPeriodData.scanPeriodMillis != scanPeriod.scanPeriodMillis && state == SchedulerState.SCANNING
        || state == SchedulerState.INITIALIZED) {
      BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
    }
  }

  public BasicScheduler(final Context context, final ServiceHandler handler,
      final ScanPeriodData scanPeriod, final BluetoothScanner scanner,
      boolean batchMode, ScanListener callback) {
    this.handler = Preconditions.checkNotNull(handler, "handler == null");
    this.context = Preconditions.checkNotNull(context, "context == null");
    this.scanPeriodData = Preconditions.checkNotNull(scanPeriod, "scanPeriods == null");
    this.callback = Preconditions.checkNotNull(callback, "callback != null");
    this.scanner = scanner;
    this.batchMode = batchMode;
    setState(SchedulerState.INITIALIZED);
  }

  private enum SchedulerState {
    INITIALIZED, SCANNING, WAITING
  };

  private void setState(SchedulerState state) {
    this.state = state;
  }

  @Override
  public void setScanPeriod(ScanPeriodData data, AppState scanType) {
    if (data.equals(this.scanPeriodData) && scanType == scheduleState) {
      return;
    }
    // The old timer is cancelled under the old mode, because scheduleState changes only
    // afterwards, and then a timer for the new scan length is armed. The SCANNING or WAITING state
    // is kept.
    if (state == SchedulerState.SCANNING || state == SchedulerState.WAITING) {
      cancelAlarm(context, data);
      this.scheduleState = scanType;
      scheduleAlarm(context, data.scanPeriodMillis);
    } else {
      this.scheduleState = scanType;
    }
    // Assigned last, so the scheduleAlarm call above still derives its backup delay from the
    // previous period.
    this.scanPeriodData = data;
  }

  @Override public void onAlarm(AlarmType type) {
    // Ticks are ignored before start() or after pause()/stop(), and system alarms are ignored
    // while the handler timer drives the foreground.
    if (state == SchedulerState.INITIALIZED || (
          type == AlarmType.SYSTEM_ALARM && scheduleState == AppState.FOREGROUND)) {
      return;
    }
    handler.execute(new Runnable() {
      @Override public void run() {
        if(batchMode && scheduleState == AppState.BACKGROUND) {
          //in batch mode, restart the scan when no cycle has been reported for too long
          if(state == SchedulerState.SCANNING && lastScanTime != -1) {
            // For example, scan 10000 plus wait 0 gives a limit of 17000 ms. Past it, the scanner
            // is paused and started again and a cycle is reported.
            if(SystemClock.elapsedRealtime() - lastScanTime > scanPeriodData.scanPeriodMillis +  scanPeriodData.waitTimeMillis + 7000) { //do hard reset and request a callback
              scanner.pause();
              scanner.start();
              lastScanTime = SystemClock.elapsedRealtime();
              callback.onScanCycleFinished();
            }
          }
          scheduleAlarm(context, scanPeriodData.scanPeriodMillis);
        }
        else if (state == SchedulerState.SCANNING) {
          callback.onScanCycleFinished();
          if (scanPeriodData.waitTimeMillis == 0) {
            //keep scanning
            scheduleAlarm(context, scanPeriodData.scanPeriodMillis);
          } else {
            // The scan stops for the wait phase. The next tick, in WAITING, restarts it.
            scanner.pause();
            setState(SchedulerState.WAITING);
            scheduleAlarm(context, scanPeriodData.waitTimeMillis);
          }
        } else if (state == SchedulerState.WAITING) {
          scanner.start();
          setState(SchedulerState.SCANNING);
          scheduleAlarm(context, scanPeriodData.scanPeriodMillis);
        }
      }
    });
  }

  /**
   * Returns true without touching the scanner when already SCANNING or WAITING. If scanner.start()
   * fails, returns false without arming a timer or changing state.
   */
  @Override public synchronized boolean start() {
    if (state != SchedulerState.SCANNING && state != SchedulerState.WAITING) {
      if (!scanner.start()) {
        Logger.debug("Could not start Bluetooth scanning");
        return false;
      }
      scheduleAlarm(context, scanPeriodData.scanPeriodMillis);
      lastScanTime = SystemClock.elapsedRealtime();
      setState(SchedulerState.SCANNING);
    }
    return true;
  }

  /**
   * Does nothing when already INITIALIZED. stop() below always acts and calls scanner.stop()
   * instead of pause().
   */
  @Override public synchronized void pause() {
    if (state != SchedulerState.INITIALIZED) {
      setState(SchedulerState.INITIALIZED);
      cancelAlarm(context, scanPeriodData);
      scanner.pause();
    }
  }

  @Override public synchronized void stop() {
    setState(SchedulerState.INITIALIZED);
    cancelAlarm(context, scanPeriodData);
    scanner.stop();
  }

}
