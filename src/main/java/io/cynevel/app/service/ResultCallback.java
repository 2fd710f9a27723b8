/*
 * Asynchronous outcome: onSuccess receives the result, or onError receives an Error instead.
 */
package io.cynevel.app.service;

public interface ResultCallback<T> {
    void onSuccess(T item);

    void onError(Error e);
}
