// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): the API helper.
// LinkedIn is not reachable here, so every request ends in the listener's error path.
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

public class APIHelper {
    private static APIHelper instance;

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    /** GET request. */
    public void getRequest(Context context, String url, ApiListener listener) {
        // The error reaches the listener synchronously, before getRequest returns, while the
        // LinkedIn SDK sends the request over the network and calls back later.
        listener.onApiError(new LIApiError("LinkedIn is not available: " + url));
    }
}
