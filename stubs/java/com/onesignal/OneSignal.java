// Stand-in for OneSignal (push service, not rebuilt): keeps the tags the app sets, sends nothing.
package com.onesignal;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    private static final Map<String, String> tags = new HashMap<>();

    /** Sets a tag. */
    public static synchronized void sendTag(String key, String value) {
        // Kept in memory only; OneSignal uploads tags to its servers.
        tags.put(key, value);
    }
}
