// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// an access token: a() is its value, b() its expiry in epoch milliseconds.
package com.c.b;

public class b_2 {
    private final String value;
    private final long expiresOn;

    public b_2(String value, long expiresOn) {
        this.value = value;
        this.expiresOn = expiresOn;
    }

    public String a() {
        return value;
    }

    public long b() {
        return expiresOn;
    }
}
