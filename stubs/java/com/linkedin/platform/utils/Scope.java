// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): a sign-in scope built from
// permissions.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.List;

public class Scope {
    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String R_EMAILADDRESS = "r_emailaddress";

    private final List<String> permissions;

    private Scope(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public static Scope build(String... permissions) {
        return new Scope(permissions);
    }

    @Override
    public String toString() {
        return permissions.toString();
    }
}
