// Stand-in for the Estimote Android SDK (not served on a public registry): a failed Estimote Cloud call.
package com.estimote.sdk.exception;

public class CloudException extends Exception {
    public CloudException(String message) {
        super(message);
    }
}
