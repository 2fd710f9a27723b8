// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): the listener of an API request.
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {
    void onApiSuccess(ApiResponse apiResponse);

    void onApiError(LIApiError error);
}
