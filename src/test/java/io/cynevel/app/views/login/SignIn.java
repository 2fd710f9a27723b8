/*
 * Static helpers the login tests share: signing in through the backend's email link, opening a
 * link over HTTP, polling the app until a condition holds, and blocking on the app's promises.
 */
package io.cynevel.app.views.login;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.model.User;
import io.cynevel.app.util.async.Promise;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;

/**
 * Test support: signs in a user of the backend replacement as the emailed login link does (the app
 * asks for the link, the user follows it, the app fetches and keeps the user).
 */
public final class SignIn {
    /**
     * Asks for the link for this event and verifies it with the token the client then holds. It
     * then fetches the user and stores it as current, and each step waits for the one before.
     */
    public static User byEmailLink(String baseUrl, String email) throws Exception {
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        await(TFApplication.apiClient.authenticateWithEmail(email, app.getEventInfo().id));
        follow(baseUrl + "/auth/email/verify?token=" + TFApplication.apiClient.getAccessToken());
        User me = (User) await(User.fetchMe());
        app.getUserManager().setCurrentUser(me);
        return me;
    }

    /** Opens a link as the user's browser does. */
    public static void follow(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // Any status but 200 fails the test here.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** Lets the app run until {@code condition} holds, at most 20 s; the caller asserts it. */
    public static void waitFor(BooleanSupplier condition) {
        // 200 turns of 100 ms give the 20 s limit; the loop ends early once the condition holds
        // and does not fail by itself when it never does.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            StartChain.idle(100);
        }
    }

    /** The value a promise resolves with; fails on a rejection or after 10 s. */
    @SuppressWarnings("unchecked")
    public static Object await(Promise promise) throws InterruptedException {
        // Slot 0 takes the value and slot 1 the error; the array lets the anonymous callbacks
        // write what the method returns.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        promise.addCallbacks(new DoneCallback() {
            @Override
            public void onDone(Object value) {
                result[0] = value;
                done.countDown();
            }
        }, new FailCallback() {
            @Override
            public void onFail(Object error) {
                result[1] = error;
                done.countDown();
            }
        });
        // A timeout leaves slot 1 null, so the message then reads "Promise failed: null".
        if (!done.await(10, TimeUnit.SECONDS) || result[1] != null) {
            throw new AssertionError("Promise failed: " + result[1]);
        }
        // Idling 100 ms lets the main looper run what the app queued on resolution before the
        // caller reads any state.
        StartChain.idle(100);
        return result[0];
    }
}
