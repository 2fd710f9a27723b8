// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the error of a Graph request.
package com.facebook;

public class FacebookRequestError {
    private final FacebookException exception;

    public FacebookRequestError(FacebookException exception) {
        this.exception = exception;
    }

    public FacebookException getException() {
        return exception;
    }
}
