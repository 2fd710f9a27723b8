// Stand-in for the Estimote Android SDK (not served on a public registry): object helpers.
package com.estimote.sdk.utils;

public class ObjectUtils {
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
