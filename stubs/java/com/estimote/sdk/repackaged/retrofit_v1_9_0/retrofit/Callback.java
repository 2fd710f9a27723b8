// Stand-in for the Estimote Android SDK (not served on a public registry): the HTTP callback type of the
// SDK's repackaged REST client, Retrofit 1.9.0 (only named as a type).
package com.estimote.sdk.repackaged.retrofit_v1_9_0.retrofit;

/**
 * Empty here; Retrofit 1.9's Callback declares success and failure.
 */
public interface Callback<T> {
}
