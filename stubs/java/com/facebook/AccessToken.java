// Stand-in for the Facebook SDK (sign-in service, not rebuilt): an access token. b() is the token
// string and c() its expiry, the names its callers use. Sign-in never succeeds, so none holds a value.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private String token;
    private Date expires;

    public String b() {
        return token;
    }

    public Date c() {
        return expires;
    }
}
