/*
 * Walks the launcher through to the home screen and covers the related starts. It shows the error
 * screen when the backend cannot be reached. It checks that following an event link switches the
 * event and restarts the cache jobs. It checks that a restored screen returns to the launcher once
 * the process has died. It checks that the event list either shows several events or opens a lone
 * one at once. Most tests use the test backend and the shared start-chain helpers, and the backend
 * is stopped after each test.
 */
package io.cynevel.app.views.change.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.service.CacheDBUpdateService;
import io.cynevel.app.views.error.ErrorActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.login.confirm.LoginConfirmDialog_;
import io.cynevel.app.views.splash.SplashActivity;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class SwitchActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void launcherReachesHomeWithTheEventsTilesAndNews() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);

        List<String> texts = StartChain.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of(
                "Search Cynevel Tech Fair 2027", "Opening keynote", "Program", "Exhibitors")));
        // The launched event is 27057, the one whose title appears in the search text.
        assertEquals(27057L, (long) app().getEventManager().getEventId());
        // no invitation for a user who is not logged in
        assertNotEquals(LoginConfirmDialog_.class.getName(), StartChain.nextStarted().getComponent().getClassName());
    }

    @Test
    public void errorScreenWhenTheBackendIsDown() {
        // the app is pointed at a port where nothing answers any more
        TestBackend.start();
        // Stopping right after starting leaves the app aimed at the backend's address with nothing
        // answering there.
        TestBackend.stop();
        ErrorActivity error = StartChain.launch(ErrorActivity.class);

        // The error screen shows the network error title and no other text.
        assertEquals(List.of(error.getString(R.string.error_title_network)), StartChain.visibleTexts(error));
    }

    @Test
    public void eventLinkSwitchesTheEventAndClearsTheCache() {
        TestBackend.start();
        StartChain.launch(HomeActivity.class);
        // Drains the services the first launch started, so the two read below come only from the
        // event switch.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the first start's cache jobs
        }

        Intent link = new Link("app_context", "27058").toIntent(app());
        HomeActivity home = StartChain.follow(link, HomeActivity.class);

        assertEquals(27058L, (long) app().getEventManager().getEventId());
        assertTrue(StartChain.visibleTexts(home).contains("Search Cynevel Autumn Summit 2027"));
        // The clear action comes before the update action. The cache is emptied first, then filled
        // with the new event's data.
        Intent clear = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CacheDBUpdateService.ACTION_CLEAR, clear.getAction());
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CacheDBUpdateService.ACTION_UPDATE, update.getAction());
    }

    @Test
    public void screenRestoredAfterTheProcessDiedRestartsAtTheLauncher() {
        Bundle saved = new Bundle();
        saved.putLong("event_id", 27057);
        // Restoring from a saved bundle with no live application state makes the screen restart
        // the launcher instead of showing itself.
        Robolectric.buildActivity(ErrorActivity.class).create(saved).start().restoreInstanceState(saved);

        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SwitchActivity_.class.getName(), restart.getComponent().getClassName());
        // The flags are exactly clear-task plus new-task, so the restart replaces the whole back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }

    @Test
    public void eventListShowsTheEventsAndASingleEventOpensAtOnce() {
        SwitchActivity_ list = Robolectric.buildActivity(SwitchActivity_.class).setup().get();
        // Drops whatever the list's own setup started, so later checks see only the starts that
        // onSuccess causes.
        StartChain.dropStarted();
        list.onSuccess(new ArrayList<>(List.of(event(27057, "Tech Fair"), event(27058, "Autumn Summit"))));
        StartChain.idle(100);
        assertTrue(StartChain.visibleTexts(list).toString(), StartChain.visibleTexts(list).containsAll(List.of("Tech Fair", "Autumn Summit")));

        // A list holding a single event opens it at once: the splash screen starts and the event
        // id becomes 27058.
        list.onSuccess(new ArrayList<>(List.of(event(27058, "Autumn Summit"))));
        StartChain.idle(100);
        assertEquals(SplashActivity.class.getName(), StartChain.nextStarted().getComponent().getClassName());
        assertEquals(27058L, (long) app().getEventManager().getEventId());
    }

    /**
     * Builds an event with only an id and a title, which is all the list screen needs here.
     */
    private static EventInfoItem event(long id, String title) {
        EventInfoItem event = new EventInfoItem();
        event.id = id;
        event.title = title;
        return event;
    }

    private static TFApplication app() {
        return (TFApplication) RuntimeEnvironment.getApplication();
    }
}
