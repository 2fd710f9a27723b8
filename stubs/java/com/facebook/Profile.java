// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the signed-in profile; nobody is
// ever signed in here.
package com.facebook;

public class Profile {
    public static Profile getCurrentProfile() {
        // Always null, unlike the SDK once someone is signed in.
        return null;
    }
}
