/*
 * Has no methods; Promise keeps instances only while still pending.
 */
package io.cynevel.app.util.async.callback;

public interface ProgressCallback<P> {
}
