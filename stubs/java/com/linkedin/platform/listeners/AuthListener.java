// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): the sign-in listener.
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {
    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
