// Stand-in for the Estimote Android SDK (not served on a public registry): the beacon manager. It binds
// BeaconService and has it range regions; ranging results come back to the ranging listener on the
// main thread.
package com.estimote.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.estimote.sdk.service.BeaconService;

import java.util.List;

public class BeaconManager {

    /**
     * Ranging listener: the beacons seen in a region in the last scan cycle.
     */
    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    /**
     * Called once the manager is connected to the service.
     */
    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Context context;
    private RangingListener rangingListener;
    private ServiceReadyCallback serviceReadyCallback;
    private BeaconService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof BeaconService.LocalBinder)) {
                return; // not the beacon service (nothing was bound)
            }
            service = ((BeaconService.LocalBinder) binder).getService();
            if (serviceReadyCallback != null) {
                serviceReadyCallback.onServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public BeaconManager(Context context) {
        this.context = context;
    }

    /**
     * Sets the ranging listener.
     */
    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    /**
     * Connects to the beacon service; the callback runs at once when already connected.
     */
    public void connect(ServiceReadyCallback callback) {
        serviceReadyCallback = callback;
        if (service != null) {
            callback.onServiceReady();
        } else {
            context.bindService(new Intent(context, BeaconService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Starts ranging the region; needs a connected service.
     */
    public void startRanging(Region region) {
        if (service == null) {
            throw new IllegalStateException("Not connected to the beacon service");
        }
        service.startRanging(region, new RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, beacons);
                }
            }
        });
    }

    /**
     * Stops ranging the region (nothing to stop when not connected).
     */
    public void stopRanging(Region region) {
        if (service != null) {
            service.stopRanging(region);
        }
    }
}
