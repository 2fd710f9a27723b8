/*
 * Receives the value passed to resolve, once per registration.
 */
package io.cynevel.app.util.async.callback;

public interface DoneCallback<D> {

    void onDone(D result);
}
