// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the result of a Facebook login, which
// never succeeds here.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        // Always null here, unlike SDK login results.
        return accessToken;
    }
}
