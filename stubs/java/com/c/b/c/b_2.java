// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt; obfuscated names as its callers use them):
// an API response; a() is its body as JSON.
package com.c.b.c;

import org.json.JSONObject;

public class b_2 {
    private final JSONObject json;

    public b_2(JSONObject json) {
        this.json = json;
    }

    public JSONObject a() {
        return json;
    }
}
