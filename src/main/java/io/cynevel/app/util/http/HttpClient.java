/*
 * Sends JSON requests over OkHttp with a shared set of headers, {name} path placeholders and an
 * access token kept in SharedPreferences, and also sets up a Volley request queue and image
 * loader. The public get, put and post methods resolve placeholders through pathParams, build a
 * Request.Builder and pass it to sendRequestWithRetries. That method first gets a token, logging
 * in through {https}/auth when auth is on and no token is stored, then copies requestHeaders into
 * the builder and enqueues the call. A 401 clears the token and sends once more. Results come back
 * as promises or through ResponseCallback.
 */
package io.cynevel.app.util.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.BitmapLruCache;
import io.cynevel.app.util.async.DeferredPromise;
import io.cynevel.app.util.async.Promise;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Content type for every request body built here, including the login body.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Started in the constructor; imageLoader dispatches its requests through this queue.
     */
    public final RequestQueue requestQueue;
    public final ImageLoader imageLoader;
    private final SharedPreferences prefs;
    /**
     * Headers applied to every request. addHeader skips null or empty values, and the
     * Authorization entry follows the saved token through saveAccessToken, clearAccessToken and
     * setAuthenticated.
     */
    private final HashMap<String, String> requestHeaders = new HashMap<>();
    /**
     * Replacement values for {name} placeholders, applied by resolvePath; the login URL needs an
     * "https" entry.
     */
    private final HashMap<String, String> pathParams = new HashMap<>();
    /**
     * Replaced by a fresh client on each send in sendRequestWithRetries; authenticate uses
     * whichever instance is current.
     */
    private OkHttpClient client;
    /**
     * Holds the first segment of the last Set-Cookie value seen by saveCookies.
     */
    private String cookie = "";
    private boolean enabled = true;
    /**
     * False until setAuthenticated(true); while false, obtainAccessToken never logs in and passes
     * the stored token through unchanged.
     */
    private boolean authEnabled = false;

    /**
     * Builds the client and the Volley stack, opens the token store, then seeds the shared
     * headers; prefs must be set before getAccessToken is called.
     */
    public HttpClient(Context context) {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        File cacheDir = new File(context.getCacheDir(), "volley");
        BasicNetwork stack = new BasicNetwork(new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                // Force encoding to avoid gzip
                connection.setRequestProperty("Accept-Encoding", "");
                return connection;
            }
        });

        // Disk cache of 5 * 1024 * 1024 = 5,242,880 bytes under the app cache's "volley" folder,
        // with 4 network dispatcher threads.
        this.requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, 5 * 1024 * 1024), stack, 4);
        // Volley only dispatches queued requests after start().
        this.requestQueue.start();
        this.imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache(context));

        // Mode 0 is Context.MODE_PRIVATE; the token lives under the key "access_token".
        prefs = context.getSharedPreferences("HTTP", 0);

        // With no saved token this is an empty string, so addHeader adds no Authorization header.
        addHeader("Authorization", getAccessToken());
        addHeader("X-Version", buildVersionHeader(context));
    }

    /**
     * retries counts how many more times a 401 may trigger a fresh login and resend; every caller
     * passes 1, so at most two sends happen. The returned promise resolves with a successful
     * response and rejects with either the HTTP response or a wrapped Error.
     */
    private Promise<HttpResponse, HttpResponse, Object> sendRequestWithRetries(final int retries, final Request.Builder requestBuilder) {
        final DeferredPromise<HttpResponse, HttpResponse, Object> deferred = new DeferredPromise<>("req-"+requestBuilder.hashCode());
        // Resolves at once with the stored token when auth is off or a token exists; otherwise it
        // waits for the login request.
        obtainAccessToken().addCallbacks(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                // The headers are copied inside the token callback, so a token saved by
                // saveAccessToken during authentication is already in requestHeaders here. Each
                // replaces the builder's earlier value, so a retry sends the new token.
                for (Map.Entry<String, String> param : requestHeaders.entrySet()) {
                    requestBuilder.header(param.getKey(), param.getValue());
                }
                // Uses the same timeouts as the constructor: 10 s to connect and write, 30 s to
                // read.
                client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                client
                        .newCall(requestBuilder.build())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A transport failure has no Response, so getCode() on this
                                // wrapper gives 0.
                                deferred.reject(new HttpResponse(new Error(e)));
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                HttpResponse httpResponse = new HttpResponse(response);
                                int code = httpResponse.getCode();
                                // Example with retries = 1: the token is dropped and the request
                                // is sent again with 0. That send finds no token and logs in first
                                // when auth is on. A second 401 then falls to the final reject
                                // branch. The outer deferred takes the outcome of the inner
                                // promise.
                                if (code == 401 && retries > 0) {
                                    // Wrong auth
                                    clearAccessToken();
                                    // header() in the loop only overwrites keys present in
                                    // requestHeaders, so without this the rejected token would
                                    // stay on the reused builder if no new one arrives.
                                    requestBuilder.removeHeader("Authorization");
                                    AppLog.info("Http", "Login retries: " + (retries - 1));
                                    sendRequestWithRetries(retries - 1, requestBuilder).addCallbacks(deferred);
                                } else if (httpResponse.isSuccessful() || shouldRetry(code)) {
                                    saveCookies(response.headers());
                                    if (!shouldRetry(code)) {
                                        deferred.resolve(httpResponse);
                                    } else {
                                        deferred.reject(httpResponse);
                                    }
                                } else {
                                    // Rejects with the response itself, so callers can still read
                                    // its code and body.
                                    deferred.reject(httpResponse);
                                }
                            }
                        });
            }
        }, new FailCallback<Error>() {
            @Override
            public void onFail(Error error) {
                // The token step failed, so no request is sent at all.
                deferred.reject(new HttpResponse(error));
            }
        });
        return deferred.getPromise();
    }

    /**
     * Public and not final, so a subclass can override it; as written it answers false for every
     * code.
     */
    public boolean shouldRetry(int errorCode) {
        return false;
    }

    /**
     * Allows one fresh login and resend after a 401.
     */
    private Promise<HttpResponse, HttpResponse, Object> sendRequest(Request.Builder requestBuilder) {
        return sendRequestWithRetries(1, requestBuilder);
    }

    /**
     * Rejects at once while auth is off. Sends the given params as a JSON body, with the current
     * shared headers, to {https}/auth.
     */
    private synchronized Promise<String, Error, Object> authenticate(JSONObject params) {
        final DeferredPromise<String, Error, Object> deferred = new DeferredPromise<>();
        if (authEnabled) {
            // params carries the provider and its credentials, as built by the authenticate*
            // methods and obtainAccessToken.
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
            Request.Builder requestBuilder = new Request.Builder()
                    .post(body).url(resolvePath("{https}/auth"));
            for (Map.Entry<String, String> param : requestHeaders.entrySet()) {
                // A new builder is used here, so addHeader cannot duplicate a header. Any
                // Authorization token already stored is sent along.
                requestBuilder.addHeader(param.getKey(), param.getValue());
            }
            AppLog.info("Http", "Auth url: " + resolvePath("{https}/auth"));
            client .newCall(requestBuilder.build())
                    .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                deferred.reject(new Error(e));
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                HttpResponse httpResponse = new HttpResponse(response);
                                if (response.isSuccessful()) {
                                    // 204 carries no body, so the result is whatever token is
                                    // already stored, which may be "".
                                    if (httpResponse.getCode() == 204) {
                                        deferred.resolve(getAccessToken());
                                    } else {
                                        try {
                                            // getJson returns an empty object for a body it cannot
                                            // parse, so the missing "data" key throws
                                            // JSONException and lands in the catch below.
                                            JSONObject body = httpResponse.getJson();
                                            JSONObject data = body.getJSONObject("data");
                                            // optString gives "" when the key is absent;
                                            // saveAccessToken ignores that, and the promise then
                                            // resolves with "".
                                            String accessToken = data.optString("accessToken");
                                            saveAccessToken(accessToken);
                                            deferred.resolve(accessToken);
                                        } catch (JSONException e) {
                                            AppLog.debug("Http", "Invalid auth response: " + e.getMessage());
                                            if (!shouldRetry(httpResponse.getCode())) {
                                                deferred.reject(new Error(e.getMessage()));
                                            }
                                        }
                                    }
                                } else if (!shouldRetry(httpResponse.getCode())) {
                                    // The wrapper was built from a Response, so its error is null
                                    // and getError() yields Error("Unknown").
                                    deferred.reject(httpResponse.getError());
                                }
                            }
                        });
        } else {
            AppLog.info("Http", "No support for auth header");
            deferred.reject(new Error("No support for auth header"));
        }
        return deferred.getPromise();
    }

    /**
     * Result looks like "sdw/pkg.name (1.2.3; 45; Android 13)". If the package lookup fails, it
     * falls back to version "0" and code 0.
     */
    private String buildVersionHeader(Context context) {
        String packageName = context.getPackageName();
        String androidVersion = Build.VERSION.RELEASE;
        String version = "0";
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug("Http", "Couldn't get package info: " + e.getMessage());
        }

        String header = String.format("%s/%s (%s; %d; Android %s)", "sdw", packageName, version, versionCode, androidVersion);
        AppLog.info("Http", "Setting version header to: " + header);
        return header;
    }

    /**
     * Joins URL-form-encoded pairs in the map's iteration order, for example {"q": "a b"} gives
     * "q=a+b". An empty map gives "".
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                String key = URLEncoder.encode(param.getKey(), "UTF-8");
                String value = URLEncoder.encode(param.getValue(), "UTF-8");
                sb.append(key).append('=').append(value);
            }catch (UnsupportedEncodingException e) {
                AppLog.debug("Http", "Couldn't urlencode key: "+param.getKey()+", error: " + e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Adapts the promise to ResponseCallback: a resolve calls onSuccess and a reject calls onError
     * with the same wrapper.
     */
    private void sendRequestAsync(int retries, Request.Builder requestBuilder, final ResponseCallback responseCallback) {
        sendRequestWithRetries(retries, requestBuilder).addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse result) {
                responseCallback.onSuccess(result);
            }
        }, new FailCallback<HttpResponse>() {
            @Override
            public void onFail(HttpResponse result) {
                responseCallback.onError(result);
            }
        });
    }

    /**
     * The deferred is named "auth" for the token step. Login happens only when auth is on and the
     * stored token is empty.
     */
    private Promise<String, Error, Object> obtainAccessToken() {
        final DeferredPromise<String, Error, Object> deferred = new DeferredPromise<>("auth");
        String accessToken = getAccessToken();
        if (authEnabled && accessToken.isEmpty()) {
            try {
                JSONObject params = new JSONObject();
                params.put("provider", "api");
                // The login promise is returned in place of deferred; a successful login has
                // already saved the token and header.
                return authenticate(params);
            } catch (JSONException e) {
                AppLog.info("Http", "Invalid params for api");
                deferred.reject(new Error(e.getMessage()));
            }
        } else {
            deferred.resolve(accessToken);
        }
        return deferred.getPromise();
    }

    /**
     * The rejected token also leaves the shared headers, so neither the new login nor the retry
     * sends it.
     */
    private void clearAccessToken() {
        AppLog.info("Http", "Removes accesstoken");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("access_token");
        editor.apply();
        removeHeader("Authorization");
    }

    /**
     * Removing an absent key changes nothing.
     */
    private void removeHeader(String name) {
        if (requestHeaders.containsKey(name))
            requestHeaders.remove(name);
    }

    private String resolvePath(String path) {
        for (String key : pathParams.keySet()) {
            path = path.replace("{" + key + "}", pathParams.get(key));
        }
        return path;
    }

    /**
     * Allows one fresh login and resend on a 401, like every public request method.
     */
    public Promise<HttpResponse, HttpResponse, Object> get(String path) {
        path = resolvePath(path);
        Request.Builder requestBuilder = new Request.Builder().get().url(path);
        AppLog.info("Http", "GET request for " + path);
        return sendRequest(requestBuilder);
    }

    /**
     * A JSONException while building params becomes a rejected promise instead of a thrown
     * exception.
     */
    public Promise<String, Error, Object> authenticateWithEmail(String email, Long customerId) {
        try {
            JSONObject params = new JSONObject();
            params.put("provider", "email");
            params.put("email", email);
            params.put("contextId", customerId);
            return authenticate(params);
        } catch (JSONException e) {
            DeferredPromise<String, Error, Object> deferred = new DeferredPromise<>();
            deferred.reject(new Error("Invalid params for provider auth: " + e.getMessage()));
            return deferred.getPromise();
        }
    }

    /**
     * Result arrives both through the returned promise and through responseCallback.
     */
    public Promise<String, Error, Object> authenticateWithProvider(String provider, String username,
                                                    String password, final ResponseCallback responseCallback) {
        try {
            JSONObject params = new JSONObject();
            params.put("provider", provider);
            params.put("username", username);
            params.put("password", password);
            // The callback hears the outcome too (the basic login waits on it)
            return authenticate(params).addCallbacks(new DoneCallback<String>() {
                @Override
                public void onDone(String accessToken) {
                    // This wrapper has neither response nor error: getCode() is 0, isSuccessful()
                    // is false and hasError() is false.
                    responseCallback.onSuccess(new HttpResponse((Error) null));
                }
            }, new FailCallback<Error>() {
                @Override
                public void onFail(Error error) {
                    responseCallback.onError(new HttpResponse(error));
                }
            });
        } catch (JSONException e) {
            DeferredPromise<String, Error, Object> deferred = new DeferredPromise<>();
            deferred.reject(new Error("Invalid params for provider auth: " + e.getMessage()));
            return deferred.getPromise();
        }
    }

    /**
     * Sends the provider's own token and expiry to /auth, to be exchanged for this client's access
     * token.
     */
    public Promise<String, Error, Object> authenticateWithToken(String provider, String userId,
                                                                String email, String token,
                                                                Date expire) {
        try {
            JSONObject params = new JSONObject();
            params.put("provider", provider);
            params.put("userId", userId);
            params.put("email", email);
            params.put("accessToken", token);
            params.put("expire", expire);
            return authenticate(params);
        } catch (JSONException e) {
            DeferredPromise<String, Error, Object> deferred = new DeferredPromise<>();
            deferred.reject(new Error("Invalid params for provider auth: " + e.getMessage()));
            return deferred.getPromise();
        }
    }

    /**
     * A null params object gives an empty body "".
     */
    public Promise<HttpResponse, HttpResponse, Object> put(String path, JSONObject params) {
        String json = "";
        if (params != null) {
            json = params.toString();
        }
        path = resolvePath(path);
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        AppLog.info("Http", "PUT request for " + path + ", params: " + json);
        return sendRequestWithRetries(1, new Request.Builder().put(body).url(path));
    }

    /**
     * For "sid=abc; Path=/" this keeps "sid=abc"; with no Set-Cookie header the cookie stays
     * unchanged.
     */
    public final void saveCookies(Headers headers) {
        if (headers.get("Set-Cookie") != null) {
            String[] cookies = headers.get("Set-Cookie").split(";");
            if (cookies.length > 0) {
                AppLog.info("Http", "New cookie: " + cookies[0]);
                cookie = cookies[0];
            }
        }
    }

    /**
     * Same as get, but reports through responseCallback and returns nothing.
     */
    public void getAsync(String path, ResponseCallback responseCallback) {
        path = resolvePath(path);
        Request.Builder requestBuilder = new Request.Builder().get().url(path);
        AppLog.info("Http", "GET request for " + path);
        sendRequestAsync(1, requestBuilder, responseCallback);
    }

    /**
     * Null or empty values are ignored, so this cannot clear a header; a repeated name overwrites
     * the earlier value.
     */
    public void addHeader(String name, String value) {
        if (value != null && !value.isEmpty()) {
            requestHeaders.put(name, value);
        }
    }

    /**
     * json is sent as given, without validation; the postArrayAsync and postJsonAsync overloads
     * route through here.
     */
    public void postAsync(String path, String json, ResponseCallback responseCallback) {
        path = resolvePath(path);
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        AppLog.info("Http", "POST request for " + path + ", params: " + json);
        sendRequestAsync(1, new Request.Builder().post(body).url(path), responseCallback);
    }

    /**
     * A null array gives an empty body.
     */
    public void postArrayAsync(String path, JSONArray params, ResponseCallback responseCallback) {
        String json = "";
        if (params != null) {
            json = params.toString();
        }

        postAsync(path, json, responseCallback);
    }

    /**
     * A null params object gives an empty body "".
     */
    public void putAsync(String path, JSONObject params, ResponseCallback responseCallback) {
        String json = "";
        if (params != null) {
            json = params.toString();
        }
        path = resolvePath(path);
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        AppLog.info("Http", "PUT request for " + path + ", params: " + json);
        sendRequestAsync(1, new Request.Builder().put(body).url(path), responseCallback);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sends "{}" as the body.
     */
    public Promise<HttpResponse, HttpResponse, Object> post(String path) {
        return postJson(path, new JSONObject());
    }

    /**
     * A null params object gives an empty body "".
     */
    public Promise<HttpResponse, HttpResponse, Object> postJson(String path, JSONObject params) {
        int retries = 1;
        String json = "";
        if (params != null) {
            json = params.toString();
        }
        path = resolvePath(path);
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        AppLog.info("Http", "POST request for " + path + ", params: " + json);
        return sendRequestWithRetries(retries, new Request.Builder().post(body).url(path));
    }

    /**
     * Returns "" when no token is stored, which obtainAccessToken treats as a signal to log in.
     */
    public String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    /**
     * For log lines: whether auth is on, and the path params in use.
     */
    public String getDebugInfo() {
        return "auth: " + authEnabled + ", params: " + pathParams;
    }

    /**
     * A repeated name overwrites the earlier value; the change applies to paths resolved
     * afterwards.
     */
    public void addPathParam(String name, String value) {
        pathParams.put(name, value);
    }

    /**
     * A null params object gives an empty body.
     */
    public void postJsonAsync(String path, JSONObject params, ResponseCallback responseCallback) {
        String json = "";
        if (params != null) {
            json = params.toString();
        }
        postAsync(path, json, responseCallback);
    }

    /**
     * Turning this off removes only the header, while the saved token stays in prefs. Turning it
     * on restores the header from prefs when a token exists.
     */
    public void setAuthenticated(boolean gdprAccepted) {
        authEnabled = gdprAccepted;
        if (authEnabled) {
            addHeader("Authorization", getAccessToken());
        } else {
            removeHeader("Authorization");
        }
    }

    /**
     * Null or empty tokens are ignored. A valid token is written with apply() and mirrored into
     * the shared Authorization header.
     */
    public void saveAccessToken(String accessToken) {
        if (accessToken != null && !accessToken.isEmpty()) {
            AppLog.info("Http", "New accesstoken received");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("access_token", accessToken);
            editor.apply();
            addHeader("Authorization", accessToken);
        }
    }
}
