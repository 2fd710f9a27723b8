/*
 * Completion side of Promise: resolve or reject moves a pending promise to its final state under
 * this object's lock, stores the value and fires the matching callbacks, while later calls only
 * log. getPromise returns this same object typed as Promise for consumers.
 */
package io.cynevel.app.util.async;

import io.cynevel.app.util.AppLog;

public class DeferredPromise<D, E, P> extends Promise<D, E, P> {

    public DeferredPromise() {}

    public DeferredPromise(String name) {
        super(name);
    }

    public DeferredPromise<D, E, P> resolve(D result) {
        AppLog.info("Promise", getName() + ", resolve with result " + result);
        synchronized (this) {
            // Only the first settle takes effect.
            if (isPending()) {
                state = State.RESOLVED;
                this.result = result;
                notifyDone();
            }
            return this;
        }
    }

    public Promise<D, E, P> getPromise() {
        AppLog.info("Promise", getName() + ", get promise");
        return this;
    }

    public DeferredPromise<D, E, P> reject(E result) {
        AppLog.info("Promise", getName() + ", reject with result " + result);
        synchronized (this) {
            if (isPending()) {
                state = State.REJECTED;
                error = result;
                notifyFail();
            }
            return this;
        }
    }
}
