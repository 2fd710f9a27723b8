// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): an access token with its
// value and its expiry in epoch milliseconds; sign-in never succeeds, so none holds one.
package com.linkedin.platform;

public class AccessToken {
    private String value;
    private long expiresOn;

    public String getValue() {
        return value;
    }

    public long getExpiresOn() {
        return expiresOn;
    }
}
