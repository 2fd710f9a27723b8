// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// the session manager. LinkedIn is not reachable here, so a sign-in ends in the listener's error path.
package com.c.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.c.b.c.c_2;

public class d_2 {
    private static d_2 instance;
    private final Session session = new Session();

    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** The current session. */
    public Session a() {
        return session;
    }

    /** Starts a sign-in with the given scope. */
    public void a(Activity activity, com.c.b.d.a_2 scope, c_2 listener, boolean showGoToAppStoreDialog) {
        listener.a(new com.c.b.a.d_2("LinkedIn sign-in is not available"));
    }

    /** Hands on an activity result; there is none to take here. */
    public void a(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static class Session {
        private b_2 accessToken;

        public b_2 a() {
            return accessToken;
        }
    }
}
