/*
 * Holds one eventual result or error and the callbacks waiting for it. State starts PENDING and,
 * through DeferredPromise, changes once to RESOLVED or REJECTED. notifyDone and notifyFail then
 * run and clear the matching list. Registering a callback also calls the matching notify method,
 * so a callback added after its outcome already happened runs at once on the caller's thread. The
 * lists, state and values are shared and guarded by this object's monitor.
 */
package io.cynevel.app.util.async;

import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.async.callback.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

public class Promise<D, E, P> {

    public enum State { PENDING, RESOLVED, REJECTED }

    protected D result;
    protected E error;

    /**
     * Each list is cleared after it fires, so a registered callback runs at most once.
     */
    private List<DoneCallback<D>>       doneCallbacks = new ArrayList<>();
    private List<FailCallback<E>>       failCallbacks = new ArrayList<>();
    private List<ProgressCallback<P>>   progressCallbacks = new ArrayList<>();

    protected State state = State.PENDING;

    private final String name;

    public Promise() {
        // The default name is the hash code as decimal text.
        this.name = "" + this.hashCode();
    }

    public Promise(String name) {
        this.name = name;
    }

    public synchronized Promise<D, E, P> addDoneCallback(DoneCallback<D> d) {
        AppLog.info("Promise", getName() + ", added then");
        // add callback to be executed on success
        if (d != null) {
            doneCallbacks.add(d);
        }

        // Fires all waiting done callbacks if already resolved. While pending the callback waits
        // for resolve, and if the promise was rejected it is kept but not called.
        notifyDone();
        return this;
    }

    public Promise<D, E, P> addCallbacks(DoneCallback<D> d, FailCallback<E> f) {
        return addDoneCallback(d).addFailCallback(f);
    }

    public Promise<D, E, P> addCallbacks(DoneCallback<D> d, FailCallback<E> f,
                                            ProgressCallback<P> p) {
        return addDoneCallback(d).addFailCallback(f).addProgressCallback(p);
    }

    public synchronized Promise<D, E, P> addFailCallback(FailCallback<E> f) {
        AppLog.info("Promise", getName() + ", added fail");
        // add callback to be called on failure
        if (f != null) {
            failCallbacks.add(f);
        }

        // Same pattern as addDoneCallback, for the rejected state.
        notifyFail();
        return this;
    }

    public synchronized Promise<D, E, P> addProgressCallback(ProgressCallback<P> p) {
        AppLog.info("Promise", getName() + ", added progress");
        // progress callbacks are only kept while the promise is pending
        if (isPending() && p != null) {
            progressCallbacks.add(p);
        }
        return this;
    }

    /**
     * Forwards this promise's outcome into another deferred: a result resolves it and an error
     * rejects it. The progress callback is an empty implementation.
     */
    public Promise<D, E, P> addCallbacks(final DeferredPromise<D, E, P> deferred) {
        return addCallbacks(new DoneCallback<D>() {
            @Override
            public void onDone(D result) {
                deferred.resolve(result);
            }
        }, new FailCallback<E>() {
            @Override
            public void onFail(E result) {
                deferred.reject(result);
            }
        }, new ProgressCallback<P>(){
        });
    }

    public String getName() {
        return name;
    }

    protected void notifyDone() {
        if (isResolved()) {
            AppLog.info("Promise", getName() + ", done triggered with result: "
                    + result + ", callbacks: " + doneCallbacks.size());

            // Callbacks run while holding the monitor, so other threads calling resolve, reject or
            // the add methods wait until every callback returns.
            synchronized (this) {
                for (DoneCallback<D> doneCallback : doneCallbacks) {
                    doneCallback.onDone(result);
                }
                doneCallbacks.clear();
            }
        }
    }
    protected void notifyFail() {
        if (isRejected()) {
            AppLog.info("Promise", getName() + ", fail triggered with result: "
                    + error + ", callbacks: " + failCallbacks.size());

            synchronized (this) {
                for (FailCallback<E> failCallback : failCallbacks) {
                    failCallback.onFail(error);
                }
                failCallbacks.clear();
            }
        }
    }

    public boolean isPending() {
        return state == State.PENDING;
    }

    public boolean isResolved() {
        return state == State.RESOLVED;
    }

    public boolean isRejected() {
        return state == State.REJECTED;
    }
}
