/*
 * Receives the value passed to reject, once per registration.
 */
package io.cynevel.app.util.async.callback;

public interface FailCallback<E> {
    void onFail(E result);
}
