// Stand-in for the Facebook SDK (sign-in service, not rebuilt): an access token with its token
// string and its expiry. Sign-in never succeeds, so none holds a value.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private String token;
    private Date expires;

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
