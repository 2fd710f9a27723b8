// Stand-in for OneSignal (push service, not rebuilt; obfuscated name as its callers use it): keeps the
// tags the app sets, sends nothing.
package com.onesignal;

import java.util.HashMap;
import java.util.Map;

public class o {
    private static final Map<String, String> tags = new HashMap<>();

    /** Sets a tag. */
    public static synchronized void a(String key, String value) {
        tags.put(key, value);
    }
}
