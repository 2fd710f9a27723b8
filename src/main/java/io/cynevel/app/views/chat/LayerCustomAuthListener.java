package io.cynevel.app.views.chat;

import android.util.Log;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;

import io.cynevel.app.TFApplication;
import io.cynevel.app.util.async.DeferredPromise;
import io.cynevel.app.util.async.Promise;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects Layer authentication to a promise. It resolves with the Layer user id, and rejects with
 * an Error from the token request, the JSON build or Layer itself.
 */
public class LayerCustomAuthListener implements LayerAuthenticationListener {

    /**
     * One promise is shared by getResult and every callback of this listener.
     */
    private DeferredPromise<String, Error, Object> pending = new DeferredPromise<>();
    private final LayerClient layerClient;
    private Long userId = 0L;


    public LayerCustomAuthListener(LayerClient layerClient, Long userId) {
        super();
        this.userId = userId;
        this.layerClient = layerClient;
    }

    private void requestIdentityToken(final LayerClient client, String nonce) {
        // Request an Identity Token from our server

        try {
            // userName is the numeric user id as text; a null userId is sent as "null".
            JSONObject data = new JSONObject()
                    .put("appId", client.getAppId())
                    .put("userName", userId + "")
                    .put("nonce", nonce);

            Log.v("LayerCustomAuthListener", "Layer custom auth: " + data);
            TFApplication.apiClient.postJsonAsync("{https}/auth/chat", data, new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    Log.v("LayerCustomAuthListener", "Authentication chat successful");
                    // optString returns an empty string when the key is missing, and that empty
                    // token is still passed to Layer. The outcome then arrives through
                    // onAuthenticated or onAuthenticationError.
                    String identityToken = response.getJson().optString("identityToken");
                    client.answerAuthenticationChallenge(identityToken);
                }

                @Override
                public void onError(HttpResponse response) {
                    Log.d("LayerCustomAuthListener", "Error identify token: " + response.getError());
                    pending.reject(response.getError());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("LayerCustomAuthListener", "Error creating json: " + e.getMessage());
            pending.reject(new Error(e.getMessage()));
        }
    }

    /**
     * Can be called repeatedly; each call checks the client again and returns the same promise.
     */
    public Promise getResult() {
        // Resolve at once if the client is already authenticated
        if (layerClient != null) {
            String id = layerClient.getAuthenticatedUserId();
            if (id != null && !id.isEmpty()) {
                pending.resolve(id);
            }
        }
        return pending.getPromise();
    }

    @Override
    public void onAuthenticated(LayerClient layerClient, String userId) {
        //
        // This method will be called if we were successfully authenticated.
        //
        layerClient.connect();
        // Resolves with the user id Layer reports, after connecting.
        pending.resolve(userId);
    }

    @Override
    public void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
        //
        // Authentication Challenge
        //
        // Inputs:
        //   layerClient (LayerClient)
        //   nonce (Nonce) - token used by the LayerClient to verify our identity
        //
        // This method will be called if we are not authenticated with Layer.
        //
        // Complete the Authentication challenge by requesting an identityToken.  This process requires two steps:
        //
        // 1) Request an Identity Token
        // 2) Submit the Identity Token to the LayerClient to validate us
        //
        Log.v("LayerCustomAuthListener", "Received challenge: " + nonce);
        this.requestIdentityToken(layerClient, nonce);
    }

    @Override
    public void onAuthenticationError(LayerClient layerClient, LayerException e) {
        //
        // This method will be called if there was an authentication error
        //
        Log.v("LayerCustomAuthListener", "There was an error authenticating: " + e);
        // Only the exception message is kept in the rejected Error.
        pending.reject(new Error(e.getMessage()));
    }

    @Override
    public void onDeauthenticated(LayerClient layerClient) {
        //
        // This method will be called to confirm that a deauthentication request succeeded.
        //
        Log.v("LayerCustomAuthListener", "User is deauthenticated.");
    }
}
