// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): the session manager.
// LinkedIn is not reachable here, so a sign-in ends in the listener's error path.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {
    private static LISessionManager instance;
    private final LISession session = new LISession();

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /** The current session. */
    public LISession getSession() {
        return session;
    }

    /** Starts a sign-in with the given scope. */
    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        // The listener hears the error at once, inside init, while the LinkedIn SDK hands off to
        // the LinkedIn app and reports the outcome later through onActivityResult.
        listener.onAuthError(new LIAuthError("LinkedIn sign-in is not available"));
    }

    /** Hands on an activity result; there is none to take here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
