// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): an API error.
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    public LIApiError(String message) {
        super(message);
    }
}
