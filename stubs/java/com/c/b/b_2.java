// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// an access token: a() is its value, b() its expiry in epoch milliseconds; sign-in never succeeds, so none holds one.
package com.c.b;

public class b_2 {
    private String value;
    private long expiresOn;

    public String a() {
        return value;
    }

    public long b() {
        return expiresOn;
    }
}
