/*
 * Runs callbacks once a set number of tasks have reported completion, like a countdown latch. Each
 * taskDone call lowers the count. When the count reaches zero the runner is marked done, and all
 * queued handlers are posted to the Handler created with the runner. Handlers added after that
 * point are posted at once. The Handler belongs to the Looper of the thread that constructs the
 * runner, so callbacks run on that thread.
 */
package io.cynevel.app.util;

import android.os.Handler;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class WaitingRunner {
    private final List<Pair<Handler, Runnable>> pendingResponses = new ArrayList<>();
    private boolean done = false;
    private Handler handler = new Handler();
    private int pendingCount = 0;

    public WaitingRunner() {
        // Default waits for a single taskDone call.
        this(1);
    }

    public WaitingRunner(int pendingCount) {
        synchronized (this) {
            this.pendingCount = pendingCount;
            AppLog.info("WaitingRunner", "#" + this.hashCode() + " created with count: " + this.pendingCount);
        }
    }

    public void taskDone() {
        synchronized (this) {
            pendingCount--;
            // A count of 0 or less still needs one taskDone call before the runner is done; calls
            // after that push the count below zero but find no queued handlers.
            if (pendingCount <= 0) {
                AppLog.info("WaitingRunner", "#" + this.hashCode() + " is done, calling response handlers");
                done = true;
                for (Pair<Handler, Runnable> pair : pendingResponses) {
                    pair.first.post(pair.second);
                }
                // Cleared so a handler is posted at most once even if taskDone keeps being called.
                pendingResponses.clear();
            } else {
                AppLog.info("WaitingRunner", "#" + this.hashCode() + " one task done");
            }
        }
    }

    public void addResponseHandler(final Runnable responseHandler) {
        synchronized (this) {
            if (done) {
                AppLog.info("WaitingRunner", "#" + this.hashCode() + " is already done, calling response handler");
                handler.post(responseHandler);
            } else {
                AppLog.info("WaitingRunner", "#" + this.hashCode() + " adding response handler");
                pendingResponses.add(new Pair<>(handler, responseHandler));
            }
        }
    }
}
