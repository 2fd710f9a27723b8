/*
 * Drives the event themes screen. Home fills the cache with six events, and Home's event action
 * starts the themes screen. The test asserts its tab titles and its category rows with their
 * counts, then checks that a tap on one category starts the timeline with only that category's
 * days. Each test starts the backend itself, and the @After hook stops it.
 */
package io.cynevel.app.views.event.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
// a long screen, so that the lists show all their rows
@Config(qualifiers = "h2000dp")
public class EventThemeActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void themesListTheCategoriesAndOpenTheTimelineOfOne() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6);
        // Drops the intents recorded while Home was launched, so that nextStarted below reads the
        // one started by the action click.
        StartChain.dropStarted();

        home.findViewById(R.id.action_event).performClick();
        Activity themes = StartChain.start(StartChain.nextStarted());
        StartChain.idle(1000);
        List<String> shown = StartChain.visibleTexts(themes);
        assertTrue(shown.toString(), shown.containsAll(List.of("CATEGORIES", "PARTICIPANTS", "SCENES")));
        // The counts in brackets add up to the six cached events, with one extra row for all
        // programs.
        assertTrue(shown.toString(), shown.containsAll(List.of("All programs", "AI (3)", "Cloud (1)", "Robotics (2)")));
        // Pins AI above Robotics in list order, so a change to the row sorting fails here and not
        // only in the texts.
        assertTrue(shown.indexOf("AI (3)") < shown.indexOf("Robotics (2)"));

        StartChain.tap(themes, "Robotics (2)");
        Intent timeline = StartChain.nextStarted();
        // The timeline is recognised only by its class name; the extras that pick Robotics are
        // checked through the day tabs below.
        assertEquals(EventTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        // only the days with a robotics event get a tab
        List<String> days = StartChain.visibleTexts(StartChain.start(timeline));
        assertTrue(days.toString(), days.containsAll(List.of("TUE 8 JUN", "WED 9 JUN")));
        assertTrue(days.toString(), !days.contains("THU 10 JUN"));
    }
}
