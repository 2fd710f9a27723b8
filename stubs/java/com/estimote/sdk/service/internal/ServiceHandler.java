// Stand-in for the Estimote Android SDK (not served on a public registry): runs the beacon service's work
// on one looper.
package com.estimote.sdk.service.internal;

import android.os.Handler;
import android.os.Looper;

public class ServiceHandler {
    private final Handler handler;

    public ServiceHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void cancel(Runnable runnable) {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
