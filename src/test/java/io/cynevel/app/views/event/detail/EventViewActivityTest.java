/*
 * Exercises the event detail screen, with the cache filled once per test by the @Before hook. An
 * event opened by id must show its tabs and tags, its action row must start a calendar insert, and
 * its star must toggle the mark. Other tests delete the event from the cache or rebuild the screen
 * with an ActivityController recreate, and check that the event and its tabs come back.
 * toggleFavourite wraps the star tap together with the login screen it starts for a result, which
 * it answers as cancelled.
 */
package io.cynevel.app.views.event.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class EventViewActivityTest {
    private TFApplication app;

    @Before
    public void startApp() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6);
        app = (TFApplication) home.getApplication();
        // Drops the intents recorded while Home was launched, so the shadow reads below see only
        // what the event screen starts.
        StartChain.dropStarted();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void eventShowsItsTabsAddsToTheCalendarAndTogglesTheFavourite() {
        // as a timeline row opens it
        Activity event = StartChain.start(new Intent(app, EventViewActivity.class)
                .putExtra("io.cynevel.intent.event.id", 505L));
        List<String> shown = StartChain.visibleTexts(event);
        assertTrue(shown.toString(), shown.containsAll(List.of("Sensor workshop", "INFO", "PROGRAM", "NOTES",
                "Needs a three-day pass", "Robotics", "AI")));

        // The action row is tapped through its ClickableArea, and the calendar intent is then read
        // from the activity's shadow as the next started activity.
        Taps.tap((ClickableArea) event.findViewById(R.id.actions).findViewById(R.id.clickable));
        Intent calendar = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Sensor workshop", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // Only a positive begin time is required, so the check holds for any start the seeded
        // event has; 0 is the default when the extra is missing.
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > 0);

        EventItem item = new Select().from(EventItem.class).where("id = ?", 505).executeSingle();
        // The event starts unmarked. The toggle must store the favourite and also switch the
        // visible label to the remove text.
        assertFalse(app.getFavoriteService().isFavorite(item));
        toggleFavourite(event);
        assertTrue(app.getFavoriteService().isFavorite(item));
        assertTrue(StartChain.visibleTexts(event).contains(event.getString(R.string.favorites_remove)));
    }

    @Test
    public void anEventMissingFromTheCacheIsFetchedAndCanBeMarked() {
        EventItem item = new Select().from(EventItem.class).where("id = ?", 504).executeSingle();
        // With row 504 deleted, the title must still appear below, so the screen has to load the
        // event without the cached row.
        item.delete();
        ActivityController<EventViewActivity> screen = Robolectric.buildActivity(EventViewActivity.class,
                new Intent(app, EventViewActivity.class).putExtra("io.cynevel.intent.event.id", 504L)).setup();
        // Idle time is given after setup and again after recreate, so that loading started by each
        // instance can finish before any text is read.
        StartChain.idle(2000);
        // and once the system rebuilds the screen
        Activity event = screen.recreate().get();
        StartChain.idle(2000);
        assertTrue(StartChain.visibleTexts(event).contains("Cloud at the edge"));
        toggleFavourite(event);
        assertTrue(app.getFavoriteService().isFavorite(item));
    }

    @Test
    public void theTabsAreShownAgainWhenTheScreenIsRecreated() {
        // the system rebuilds the screen and its tabs, as after a change of the device's settings
        Activity event = Robolectric.buildActivity(EventViewActivity.class, new Intent(app, EventViewActivity.class)
                .putExtra("io.cynevel.intent.event.id", 505L)).setup().recreate().get();
        // setup then recreate runs the full create cycle and the rebuild before any text is read,
        // so the description and the other event title must come from the rebuilt tabs.
        StartChain.idle(100);
        List<String> shown = StartChain.visibleTexts(event);
        assertTrue(shown.toString(), shown.containsAll(List.of("Build and calibrate a sensor node.", "Cloud at the edge")));
        toggleFavourite(event);
        assertTrue(StartChain.visibleTexts(event).contains(event.getString(R.string.favorites_remove)));
    }

    /** Taps the favourite; the login screen hands the action back, here without logging in. */
    private static void toggleFavourite(Activity event) {
        // The tap starts a screen for a result instead of marking at once, and the started intent
        // is read from the shadow.
        Taps.tap((ClickableArea) event.findViewById(R.id.item_flat_clickable));
        ShadowActivity.IntentForResult login = shadowOf(event).getNextStartedActivityForResult();
        // The request code is asserted as 3, and the result below is delivered for that same
        // request.
        assertEquals(3, login.requestCode);
        // The result is cancelled, with the request intent passed as data. The tests above still
        // find the item marked, so the mark does not wait for a login.
        shadowOf(event).receiveResult(login.intent, Activity.RESULT_CANCELED, login.intent);
    }
}
