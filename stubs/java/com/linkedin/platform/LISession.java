// Stand-in for the LinkedIn Mobile SDK (sign-in service, not rebuilt): a session. Sign-in never
// succeeds here, so it holds no access token.
package com.linkedin.platform;

public class LISession {
    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
