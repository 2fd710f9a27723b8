// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// the API helper. LinkedIn is not reachable here, so every request ends in the listener's error path.
package com.c.b;

import android.content.Context;

public class a_2 {
    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** GET request. */
    public void a(Context context, String url, com.c.b.c.a_2 listener) {
        listener.a(new com.c.b.a.b_2("LinkedIn is not available: " + url));
    }
}
