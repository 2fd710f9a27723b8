/*
 * Checks the event timeline in its all-events mode. Home fills the cache with six events, and the
 * timeline is started with the view_all extra. The test asserts the day tabs and the start-time
 * order of one day's events, then checks that tapping a row starts the event detail screen with
 * that event's id. The @After hook stops the backend.
 */
package io.cynevel.app.views.event.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.event.detail.EventViewActivity;
import io.cynevel.app.views.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
// a long screen, so that the lists show all their rows
@Config(qualifiers = "h2000dp")
public class EventTimelineActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void timelineHasATabPerDayWithTheDaysEventsByStartTime() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6);

        // as the themes screen opens it when there is one theme or none
        EventTimelineActivity timeline = (EventTimelineActivity) StartChain.start(
                new Intent(home, EventTimelineActivity.class).putExtra("io.cynevel.intent.eventtimeline.view_all", true));
        // Idle time before reading lets the screen fill its tabs and rows.
        StartChain.idle(1000);
        List<String> shown = StartChain.visibleTexts(timeline);
        assertTrue(shown.toString(), shown.containsAll(List.of("TUE 8 JUN", "WED 9 JUN", "THU 10 JUN")));
        // keynote >= 0 guards against the -1 that indexOf returns for a missing row, which would
        // otherwise pass the first comparison.
        int keynote = shown.indexOf("Opening keynote");
        assertTrue(shown.toString(), keynote >= 0
                && keynote < shown.indexOf("Robots on the factory floor")
                && shown.indexOf("Robots on the factory floor") < shown.indexOf("Lunch"));

        // StartChain.tap picks the row by its visible text, so the title must be unique on screen.
        StartChain.tap(timeline, "Lunch");
        Intent detail = StartChain.nextStarted();
        assertEquals(EventViewActivity.class.getName(), detail.getComponent().getClassName());
        // 0 is the default for a missing extra, so a detail intent without the id fails here.
        assertEquals(503L, detail.getLongExtra("io.cynevel.intent.event.id", 0));
    }
}
