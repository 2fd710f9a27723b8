/*
 * Receives the outcome of an async request, success or failure.
 */
package io.cynevel.app.util.http;

public interface ResponseCallback {
    void onSuccess(HttpResponse result);
    void onError(HttpResponse error);
}
