// Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient): the authentication listener.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);

    void onDeauthenticated(LayerClient client);
}
