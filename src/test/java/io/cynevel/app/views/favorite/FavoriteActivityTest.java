/*
 * Tests the favourites list against the test backend. Marks made on the event screen or through
 * the favourite service must show in the list, and an unmark from the list empties it. A sync
 * while logged in must merge a mark posted to the server with one made on the phone, and a sync
 * against a stopped backend must show the login failure text in its dialog. The @Before hook fills
 * the cache through Home and keeps the server for signing in and posting. answer drives a screen
 * started for a result to its end and returns that screen's real result to the caller.
 */
package io.cynevel.app.views.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.event.detail.EventViewActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.login.SignIn;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.StateView;
import io.cynevel.app.widgets.Taps;
import io.cynevel.backend.BackendServer;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private TFApplication app;
    /**
     * Returned by TestBackend.start and used for its base url when signing in and posting.
     */
    private BackendServer server;

    @Before
    public void startApp() {
        app = (TFApplication) RuntimeEnvironment.getApplication();
        server = TestBackend.start();
        StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6
                && new Select().from(BusinessItem.class).count() == 8);
        StartChain.dropStarted();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** Hands the result of the screen started for a result back to its caller. */
    private static void answer(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity screen = StartChain.start(started.intent);
        // A screen that already finished while starting keeps its own result. Otherwise a back
        // press ends it with whatever result it sets.
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        // The result is handed back with the intent that started the screen, so the caller
        // receives it for the same request.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Two seconds of idle time let the work started by the result run before the test reads
        // the screen.
        StartChain.idle(2000);
    }

    @Test
    public void anEventMarkedOnItsScreenIsListedUntilUnmarked() {
        Activity event = StartChain.start(new Intent(app, EventViewActivity.class).putExtra("io.cynevel.intent.event.id", 502L));
        // The add label confirms that event 502 starts unmarked.
        assertTrue(StartChain.visibleTexts(event).contains(event.getString(R.string.favorites_add)));
        Taps.tap((ClickableArea) event.findViewById(R.id.item_flat_clickable));
        // the mark goes through the login offer, closed here without logging in
        answer(event);

        // the system rebuilds the list screen, as after a change of the device's settings
        Activity favorites = Robolectric.buildActivity(FavoriteActivity.class, new Intent(app, FavoriteActivity.class))
                .setup().recreate().get();
        StartChain.idle(100);
        List<String> shown = StartChain.visibleTexts(favorites);
        assertTrue(shown.toString(), shown.contains("Robots on the factory floor"));
        // No exhibitor is marked in this test, so the exhibitors part shows its empty text.
        assertTrue(shown.contains(favorites.getString(R.string.favorites_no_exhibitors)));

        // the list's star unmarks it; the next opening lists nothing
        Taps.tap((ClickableArea) favorites.findViewById(R.id.item_fav_button));
        // A fresh start, not the recreated screen, must list nothing after the unmark.
        favorites = StartChain.start(new Intent(app, FavoriteActivity.class));
        shown = StartChain.visibleTexts(favorites);
        assertFalse(shown.contains("Robots on the factory floor"));
        assertTrue(shown.contains(favorites.getString(R.string.favorites_no_events)));
        StartChain.tap(favorites, favorites.getString(R.string.favorites_no_events_button));
        // The empty-events button must start the themes screen; its class name is compared as a
        // string.
        assertEquals("io.cynevel.app.views.event.category.EventThemeActivity_", StartChain.nextStarted().getComponent().getClassName());
    }

    @Test
    public void syncMergesTheFavouritesOfTheServerAndThePhone() throws Exception {
        SignIn.byEmailLink(server.baseUrl(), "anna@example.com");
        // marked on another phone of Anna's
        post(server.baseUrl() + "/app_contexts/27057/favorites/sync", TFApplication.apiClient.getAccessToken(),
                "[{\"deleted\":false,\"eventId\":27057,\"modifiedAt\":\"2027-06-01T10:00:00.000Z\","
                        + "\"pointer\":{\"id\":502,\"type\":\"seminar\"}}]");
        // Business 401 is marked only on the phone, so after the merge the list must hold both it
        // and the server's event 502.
        BusinessItem business = new Select().from(BusinessItem.class).where("id = ?", 401).executeSingle();
        app.getFavoriteService().addFavorite(app.getEventInfo().venueId, app.getEventInfo().id, business);

        Activity favorites = StartChain.start(new Intent(app, FavoriteActivity.class));
        // Before the login round trip, the server's mark is not yet on the phone.
        assertFalse(StartChain.visibleTexts(favorites).contains("Robots on the factory floor"));
        // logged in, the login round trip starts the sync at once
        answer(favorites);
        // the lists are read again 1.5 s after the sync
        StartChain.idle(3000);

        List<String> shown = StartChain.visibleTexts(favorites);
        assertTrue(shown.toString(), shown.contains("Robots on the factory floor"));
        assertTrue(shown.contains("Northwind Robotics"));
    }

    @Test
    public void aFailedSyncShowsAnError() throws Exception {
        SignIn.byEmailLink(server.baseUrl(), "erik@example.com");
        // The backend is stopped after sign-in, so the sign-in succeeds but the sync that follows
        // cannot reach the server.
        TestBackend.stop();
        // nothing marked: the sync starts at once
        StartChain.start(new Intent(app, FavoriteActivity.class));
        StartChain.idle(1000);

        Dialog sync = ShadowDialog.getLatestDialog();
        assertTrue(sync.isShowing());
        StateView state = (StateView) sync.findViewById(R.id.multistate);
        // The title is looked up inside the StateView's general error view. isShown requires that
        // view and all its parents to be visible.
        TextView error = (TextView) state.getGeneralErrorView().findViewById(R.id.error_title);
        assertTrue(error.isShown());
        // The failed sync shows the login failure string, not a text of its own.
        assertEquals(app.getString(R.string.login_failed), error.getText().toString());
    }

    /**
     * Posts a JSON body with the access token as the whole Authorization header, and fails the
     * test unless the server answers 200.
     */
    private static void post(String url, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", token);
        connection.setRequestProperty("Content-Type", "application/json");
        // getOutputStream throws unless output is enabled first.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode completes the request if it is still pending and waits for the status.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
