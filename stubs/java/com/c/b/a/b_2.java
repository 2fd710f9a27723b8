// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// an API error.
package com.c.b.a;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
