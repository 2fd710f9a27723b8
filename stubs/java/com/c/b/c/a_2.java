// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// the listener of an API request: a(b_2) on success, a(a.b_2) on error.
package com.c.b.c;

public interface a_2 {
    void a(b_2 response);

    void a(com.c.b.a.b_2 error);
}
