// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): a sign-in scope built from
// permissions.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.List;

public class Scope {
    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    private final List<LIPermission> permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    @Override
    public String toString() {
        return permissions.toString();
    }

    /** A permission asked for at sign-in. */
    public static class LIPermission {
        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
