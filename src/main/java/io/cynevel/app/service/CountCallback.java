/*
 * Callback that receives a total count, or the total together with an error.
 */
package io.cynevel.app.service;

public interface CountCallback {
    void onCount(int total);

    void onCountError(int total, Error e);
}
