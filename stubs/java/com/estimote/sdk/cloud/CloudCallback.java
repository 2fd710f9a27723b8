// Stand-in for the Estimote Android SDK (not served on a public registry): the answer of an Estimote Cloud call.
package com.estimote.sdk.cloud;

import com.estimote.sdk.exception.CloudException;

public interface CloudCallback<T> {
    void success(T result);

    void failure(CloudException exception);
}
