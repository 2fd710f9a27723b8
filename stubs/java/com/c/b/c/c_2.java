// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// the sign-in listener: a() on success, a(d_2) on error.
package com.c.b.c;

public interface c_2 {
    void a();

    void a(com.c.b.a.d_2 error);
}
