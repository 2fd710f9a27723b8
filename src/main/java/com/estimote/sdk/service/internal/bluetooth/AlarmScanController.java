/*
 * Alternates Bluetooth scanning and idle waiting, driven by alarms set through
 * BeaconService.ScanAlarmBroadcastReceiver. start arms an alarm for the scan period and starts the
 * scanner. When that alarm fires, onAlarm runs on the handler: it pauses the scanner, reports a
 * finished cycle and arms an alarm for the wait time, and the next alarm calls start again. The
 * state field is shared between direct callers and the handler runnables, and pause and stop
 * cancel any pending alarm.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.content.Context;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.internal.ServiceHandler;
import com.estimote.sdk.utils.Preconditions;
import com.estimote.sdk.utils.logging.Logger;

/**
 * States: INITIALIZED until start, then SCANNING and WAITING alternate on each alarm. Pausing
 * or stopping returns to INITIALIZED.
 */
public class AlarmScanController implements ScanController {
    private final ScanListener listener;
    private final BluetoothScanner scanner;
    private final Context context;
    private final ServiceHandler handler;
    /**
     * Replaced on every setScanPeriod call and read each time an alarm is armed, so a new period
     * takes effect at the next phase.
     */
    private ScanPeriodData scanPeriods;
    private State state;

    private enum State {
        INITIALIZED,
        SCANNING,
        WAITING
    }

    public AlarmScanController(Context context, ServiceHandler handler,
                               ScanPeriodData scanData, BluetoothScanner scanner,
                               ScanListener listener) {
        this.handler = Preconditions.checkNotNull(handler, "handler == null");
        this.context = Preconditions.checkNotNull(context, "context == null");
        this.scanPeriods = Preconditions.checkNotNull(scanData, "scanPeriods == null");
        this.listener = Preconditions.checkNotNull(listener, "callback != null");
        this.scanner = scanner;
        state = State.INITIALIZED;
    }

    @Override
    public void setScanPeriod(ScanPeriodData scanPeriodData, AppState appState) {
        // Reschedules only when a duration actually changed. For example, going from 1000/0 to
        // 1000/5000 while WAITING cancels the pending alarm and arms a 5000 ms one. In INITIALIZED
        // the alarm is only cancelled and nothing is re-armed, so the next start picks up the new
        // scan period.
        if (scanPeriods.scanPeriodMillis != scanPeriodData.scanPeriodMillis ||
                scanPeriods.waitTimeMillis != scanPeriodData.waitTimeMillis) {
            BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);

            if (state == State.SCANNING)
                BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, scanPeriodData.scanPeriodMillis);
            else if (state == State.WAITING)
                BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, scanPeriodData.waitTimeMillis);
        }

        scanPeriods = scanPeriodData;
    }

    @Override
    public void onAlarm(final AlarmType alarm) {
        // Alarms that arrive after pause or stop are dropped here; the state is checked again
        // inside the runnable, because it is read on the handler rather than at the time of the
        // alarm.
        if (state != State.INITIALIZED) {
            handler.execute(new Runnable() {
                @Override
                public void run() {
                    if (state == State.SCANNING) {
                        // pause resets the state to INITIALIZED, so WAITING must be set after
                        // it.
                        pause();
                        listener.onScanCycleFinished();
                        state = State.WAITING;

                        // A zero wait calls onAlarm directly. That posts another runnable, which
                        // sees WAITING and calls start, so scanning resumes with no idle gap.
                        if (scanPeriods.waitTimeMillis == 0)
                            onAlarm(alarm);
                        else
                            BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, scanPeriods.waitTimeMillis);
                    } else if (state == State.WAITING) {
                        start();
                    }
                }
            });
        }
    }

    @Override
    public boolean start() {
        // When already scanning, it returns true without re-arming the alarm, so the running scan
        // period is not extended.
        if (state == State.SCANNING)
            return true;

        BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, scanPeriods.scanPeriodMillis);

        if (!scanner.start()) {
            Logger.warn("Could not start Bluetooth scanning");
            return false;
        }

        // The state changes only after the scanner reports success. On failure it keeps its
        // previous value, for example WAITING after a finished cycle.
        state = State.SCANNING;

        return true;
    }

    @Override
    public void pause() {
        // Does nothing when already INITIALIZED. stop always cancels and stops.
        if (state != State.INITIALIZED) {
            BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);

            state = State.INITIALIZED;
            scanner.pause();
        }
    }

    @Override
    public void stop() {
        BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);

        state = State.INITIALIZED;
        // Calls scanner.stop where pause calls scanner.pause, so the scanner can tell a full stop
        // from a pause.
        scanner.stop();
    }
}
