// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// a sign-in error.
package com.c.b.a;

public class d_2 {
    private final String message;

    public d_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
