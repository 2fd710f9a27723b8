// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): an API response with its
// body as JSON. API requests end in their error path, so none holds one.
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {
    private JSONObject json;

    /**
     * getResponseDataAsJson always returns null in this stub, because nothing sets json; the SDK
     * returns the parsed response body.
     */
    public JSONObject getResponseDataAsJson() {
        return json;
    }
}
