// Stand-in for the Facebook SDK (sign-in service, not rebuilt): an access token. b() is the token
// string and c() its expiry, the names its callers use.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public String b() {
        return token;
    }

    public Date c() {
        return expires;
    }
}
