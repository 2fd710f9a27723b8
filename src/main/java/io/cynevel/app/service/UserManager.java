/*
 * Signs a user in through LinkedIn, Facebook or a username/password provider, and tracks the
 * signed-in user in memory and as a logged-in flag in shared preferences. Each social login runs
 * the same chain: get the provider's identity, authenticate with the backend API client using the
 * provider token, save the user, then record it through setCurrentUser. Most results are posted to
 * the main looper so callers can touch UI in their callbacks. Phone verification is two calls,
 * sendVerificationCode then verifyPhoneNumber, and a verified number is both stored on the current
 * user and persisted.
 */
package io.cynevel.app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.APIHelper;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.onesignal.OneSignal;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.User;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    /**
     * Held only in memory and never reloaded from prefs, so after a restart isLoggedIn can return
     * true while this is still null.
     */
    private User currentUser;
    private final SharedPreferences prefs;

    /**
     * Uses the application's settings as the store for the login flag and the phone number.
     */
    public UserManager(TFApplication app) {
        prefs = app.getSettings();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Fetches the LinkedIn profile and then authenticates with the backend. The user is only built
     * and saved once both steps succeed, and every later failure clears the current user.
     */
    public void loginWithLinkedIn(final Context context, final com.linkedin.platform.AccessToken token, final ResultCallback<User> callback) {
        // The field selector asks for the profile fields, including nested education fields. The
        // code below reads id and emailAddress directly, and parseLinkedInData receives the whole
        // JSON.
        final String url = "https://api.linkedin.com/v1/people/~:(id,first-name,picture-url,public-profile-url,last-name,headline,email-address,location,industry,distance,current-status,network,skills,phone-numbers,date-of-birth,main-address,positions,educations:(school-name,field-of-study,start-date,end-date,degree))?format=json";
        APIHelper.getInstance(context).getRequest(context, url, new ApiListener() {
            // Bound to the main looper, so posted runnables run on the UI thread whichever thread
            // the LinkedIn listener calls back on.
            final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onApiError(LIApiError error) {
                AppLog.info("UserManager", "Error fetching data with LinkedIn: " + error.getMessage());
                // Unlike the other failure paths, this calls the callback directly on the
                // listener's thread without posting through the handler, and it leaves the current
                // user unchanged.
                callback.onError(new Error(error.getMessage()));
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                final JSONObject response = apiResponse.getResponseDataAsJson();
                AppLog.info("UserManager", "LinkedIn data: " + response);
                try {
                    // getString throws JSONException when either key is absent, so a profile
                    // without an email skips authentication and goes to the catch below.
                    String linkedinId = response.getString("id");
                    String email = response.getString("emailAddress");
                    String authToken = token.getValue();
                    // Date(long) reads getExpiresOn() as milliseconds since the epoch.
                    Date expiresOn = new Date(token.getExpiresOn());

                    TFApplication.apiClient.authenticateWithToken("linkedin", linkedinId, email, authToken, expiresOn).addCallbacks(new DoneCallback<String>() {
                                @Override
                                public void onDone(String responseAuth) {
                                    // The user is parsed from the profile JSON captured before
                                    // authentication, and only after the backend accepts the
                                    // token.
                                    final User user = new User();
                                    user.parseLinkedInData(response);

                                    user.saveUser().addCallbacks(new DoneCallback<User>() {
                                        @Override
                                        public void onDone(final User savedUser) {
                                            // Set before posting, so getCurrentUser already
                                            // returns the saved user when onSuccess runs on the
                                            // main thread.
                                            setCurrentUser(savedUser);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onSuccess(savedUser);
                                                }
                                            });
                                        }
                                    }, new FailCallback<Error>() {
                                        @Override
                                        public void onFail(final Error error) {
                                            // A failed save resets the login flag to false even
                                            // though backend authentication succeeded.
                                            setCurrentUser(null);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onError(error);
                                                }
                                            });
                                        }
                                    });
                                }
                            },
                            new FailCallback<Error>() {
                                @Override
                                public void onFail(final Error error) {
                                    // Backend rejection also clears any previously signed-in user.
                                    setCurrentUser(null);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(error);
                                        }
                                    });
                                }
                            });

                } catch (final JSONException e) {
                    // No backend call is made here and the current user is left as it was.
                    AppLog.info("UserManager", "Error fetching data with LinkedIn: " + e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new Error(e.getMessage()));
                        }
                    });
                }
            }

        });
    }

    /**
     * Same authenticate, save and record chain as LinkedIn, but the identity comes from
     * loadFromFacebook instead of a profile request.
     */
    public void loginWithFacebook(final com.facebook.AccessToken token, final ResultCallback<User> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());

        final User user = new User();
        user.loadFromFacebook(token).addCallbacks(new DoneCallback<User>() {
            @Override
            public void onDone(User tfUser) {
                // Reads the Facebook id and email from the outer user on which loadFromFacebook
                // was called, not from the tfUser argument, and passes the token's expiry date
                // through unchanged.
                TFApplication.apiClient.authenticateWithToken("facebook", user.getFacebookId(), user.getEmail(), token.getToken(), token.getExpires()).addCallbacks(new DoneCallback<String>() {
                            @Override
                            public void onDone(String responseAuth) {
                                user.saveUser().addCallbacks(new DoneCallback<User>() {
                                    @Override
                                    public void onDone(final User savedUser) {
                                        setCurrentUser(savedUser);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess(savedUser);
                                            }
                                        });
                                    }
                                }, new FailCallback<Error>() {
                                    @Override
                                    public void onFail(final Error error) {
                                        setCurrentUser(null);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(error);
                                            }
                                        });
                                    }
                                });
                            }
                        },
                        new FailCallback<Error>() {
                            @Override
                            public void onFail(final Error error) {
                                setCurrentUser(null);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(error);
                                    }
                                });
                            }
                        });
            }
        }, new FailCallback<Error>() {
            @Override
            public void onFail(final Error error) {
                // A failure while loading from Facebook only reports the error; unlike the later
                // stages it does not clear the current user.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }
        });
    }

    /**
     * Passing null logs out: the in-memory user becomes null and the persisted flag is written as
     * false. The OneSignal tag is only sent for a non-null user.
     */
    public void setCurrentUser(User user) {
        this.currentUser = user;
        if (user != null) {
            AppLog.info("UserManager", "User id is: " + getCurrentUser().id());
            // Tags the push-notification device with the user's id, converted to a string by
            // concatenating it with an empty string.
            OneSignal.sendTag("userId", "" + user.id());

        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("login_is_logged_in", user != null);
        // apply writes asynchronously, but a later read through prefs in the same process already
        // sees the new value.
        editor.apply();
    }

    /**
     * Persists the number so that getPhoneNumber can return it later, independent of the in-memory
     * user.
     */
    public void savePhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login_phonenumber", phoneNumber);
        editor.apply();
    }

    public void sendVerificationCode(final String phoneNumber, final ResultCallback<Boolean> callback) {
        // Only the phone number is URL-encoded here; the braced placeholders stay in the string as
        // written.
        String urlServer = "{http}/events/{eventId}/phone/send_code?locale={locale}&number=" + Uri.encode(phoneNumber);
        // Posts an empty JSON body, so all parameters travel in the query string.
        TFApplication.apiClient.postJsonAsync(urlServer, new JSONObject(), new ResponseCallback() {
            final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onSuccess(HttpResponse response) {
                AppLog.info("UserManager", "Success sending code: " + response.getCode());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports true for any response delivered to onSuccess; the status code is
                        // only logged.
                        callback.onSuccess(true);
                    }
                });
            }

            @Override
            public void onError(final HttpResponse response) {
                AppLog.info("UserManager", "Couldn't send code to phone: " + response.getError());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(response.getError());
                    }
                });
            }
        });
    }

    /**
     * Authenticates against the "smab" provider. Both outcomes report a count of 0 and invoke the
     * callback on the response thread, with no main-looper posting.
     */
    public void loginWithSmab(final String username, String password, final CountCallback callback) {
        TFApplication.apiClient.authenticateWithProvider("smab", username, password, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                // Records a freshly constructed User with no loaded data, so the login flag turns
                // true and the tag is sent with that empty user's id.
                setCurrentUser(new User());

                callback.onCount(0);
            }

            @Override
            public void onError(HttpResponse response) {
                setCurrentUser(null);
                callback.onCountError(0, response.getError());
            }
        });
    }


    /**
     * Both the number and the code are URL-encoded before being put into the query.
     */
    public void verifyPhoneNumber(final String phoneNumber, String code, final ResultCallback<User> callback) {
        String urlServer = "{http}/events/{eventId}/phone/verify?number=" + Uri.encode(phoneNumber) + "&code=" + Uri.encode(code);
        TFApplication.apiClient.postJsonAsync(urlServer, new JSONObject(), new ResponseCallback() {
            final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onSuccess(HttpResponse response) {
                AppLog.info("UserManager", "Success verify phone number: " + response.getJson());

                // Without a signed-in user the number is still persisted, but nothing is updated
                // in memory.
                if (currentUser != null) {
                    currentUser.setPhoneNumber(phoneNumber);
                }
                savePhoneNumber(phoneNumber);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // currentUser is read when the runnable runs, so the callback gets null
                        // when nobody is signed in.
                        callback.onSuccess(currentUser);
                    }
                });
            }

            @Override
            public void onError(final HttpResponse response) {
                AppLog.info("UserManager", "Couldn't verify phone: " + response.getError());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(response.getError());
                    }
                });
            }
        });
    }

    public String getPhoneNumber() {
        // Returns an empty string until savePhoneNumber has stored a number.
        return prefs.getString("login_phonenumber", "");
    }

    public boolean isLoggedIn() {
        // Reads the persisted flag rather than checking currentUser, and defaults to false when it
        // was never written.
        return prefs.getBoolean("login_is_logged_in", false);
    }

}
