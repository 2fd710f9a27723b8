// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// a sign-in scope built from permissions (a: basic profile, c: email address).
package com.c.b.d;

import java.util.Arrays;
import java.util.List;

public class a_2 {
    public static final String a = "r_basicprofile";
    public static final String c = "r_emailaddress";

    private final List<String> permissions;

    private a_2(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public static a_2 a(String... permissions) {
        return new a_2(permissions);
    }

    @Override
    public String toString() {
        return permissions.toString();
    }
}
