// Stand-in for the Estimote Android SDK (not served on a public registry): the beacon manager
// (obfuscated name used by the callers). It binds BeaconService and has it range regions; ranging
// results come back to the ranging listener h on the main thread.
package com.estimote.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.estimote.sdk.service.BeaconService;

import java.util.List;

public class a_2 {

    /**
     * Ranging listener: the beacons seen in a region in the last scan cycle.
     */
    public interface h {
        void a(Region region, List<Beacon> beacons);
    }

    /**
     * Called once the manager is connected to the service.
     */
    public interface j {
        void a();
    }

    private final Context context;
    private h rangingListener;
    private j serviceReadyCallback;
    private BeaconService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof BeaconService.LocalBinder)) {
                return; // not the beacon service (nothing was bound)
            }
            service = ((BeaconService.LocalBinder) binder).getService();
            if (serviceReadyCallback != null) {
                serviceReadyCallback.a();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public a_2(Context context) {
        this.context = context;
    }

    /**
     * Sets the ranging listener.
     */
    public void a(h listener) {
        this.rangingListener = listener;
    }

    /**
     * Connects to the beacon service; the callback runs at once when already connected.
     */
    public void a(j callback) {
        serviceReadyCallback = callback;
        if (service != null) {
            callback.a();
        } else {
            context.bindService(new Intent(context, BeaconService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Starts ranging the region; needs a connected service.
     */
    public void a(Region region) {
        if (service == null) {
            throw new IllegalStateException("Not connected to the beacon service");
        }
        service.startRanging(region, new h() {
            @Override
            public void a(Region region, List<Beacon> beacons) {
                if (rangingListener != null) {
                    rangingListener.a(region, beacons);
                }
            }
        });
    }

    /**
     * Stops ranging the region (nothing to stop when not connected).
     */
    public void b(Region region) {
        if (service != null) {
            service.stopRanging(region);
        }
    }
}
