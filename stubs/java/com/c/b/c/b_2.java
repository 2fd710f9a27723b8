// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// an API response; a() is its body as JSON. API requests end in their error path, so none holds one.
package com.c.b.c;

import org.json.JSONObject;

public class b_2 {
    private JSONObject json;

    public JSONObject a() {
        return json;
    }
}
