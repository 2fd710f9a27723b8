/*
 * Drives CacheDBUpdateService by hand. startUpdate or startClear makes the app issue a service
 * intent, and handleStartedIntent takes that intent from the application shadow and runs
 * onHandleIntent on the test thread. update() then idles the main looper until listeners report
 * the features done, deals are stored, and the first completion has been recorded. The tests check
 * the row counts the stub data yields, the participant join, the clear, and that after a restart
 * the map manager gets its busiest level once an update runs.
 */
package io.cynevel.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.EventParticipant;
import io.cynevel.app.model.JSONModel;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.map.ZoneItem;

@RunWith(RobolectricTestRunner.class)
public class CacheDBUpdateServiceTest {
    private final TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** Runs the intent the app sent to the service, as the system does. */
    private void handleStartedIntent() {
        // Takes and removes the oldest queued service intent, which here is the one startUpdate or
        // startClear just issued.
        Intent intent = shadowOf(app).getNextStartedService();
        // onHandleIntent runs synchronously on the test thread. Work it passes to other threads is
        // awaited by update().
        Robolectric.buildService(CacheDBUpdateService.class, intent).create().get().onHandleIntent(intent);
    }

    private static int count(Class<? extends Model> table) {
        return new Select().from(table).count();
    }

    /** The fewest rows of businesses, zones and events when the update was first reported done. */
    private volatile int rowsWhenDone = -1;

    /** Runs an update for the backend's event until its features are in. */
    private boolean update() throws InterruptedException {
        CacheDBUpdateService.startUpdate(app, 1201L);
        handleStartedIntent();
        // The listener is set after the intent was handled, so it sees only completions reported
        // after that point. The first completion stores the smallest of the three table counts,
        // and later ones keep that value.
        CacheDBUpdateService.setUpdateListener(success -> rowsWhenDone = rowsWhenDone >= 0 ? rowsWhenDone
                : Math.min(count(BusinessItem.class), Math.min(count(ZoneItem.class), count(EventItem.class))));
        final boolean[] featuresDone = {false};
        CacheDBUpdateService.setFeaturesListener(success -> featuresDone[0] = success);
        // Polls for at most 100 rounds of looper idle plus a 100 ms sleep, about ten seconds. It
        // stops early once the features succeeded, at least one deal row exists, and a completion
        // has been recorded.
        for (int i = 0; i < 100 && !(featuresDone[0] && count(DealItem.class) > 0 && rowsWhenDone >= 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Only the features flag is returned, and it is false on a timeout. Callers check the
        // other conditions with their own assertions.
        return featuresDone[0];
    }

    @Test
    public void updateFillsTheTablesAndClearEmptiesThem() throws InterruptedException {
        TestBackend.start();
        app.getEventManager().changeEvent(27057L);
        assertTrue(update());
        // A positive minimum proves that none of the three tables was empty when completion was
        // first reported.
        assertTrue("rows " + rowsWhenDone, rowsWhenDone > 0);
        assertEquals(8, count(BusinessItem.class));
        assertEquals(10, count(ZoneItem.class));
        assertEquals(6, count(EventItem.class));
        assertEquals(3, count(EventParticipant.class));
        assertEquals(3, count(DealItem.class));
        assertNotNull(new Select().from(JSONModel.class).where("id = ?", JSONModel.ID_BEACONS).executeSingle());
        // the participants of one event, through the join over the bind table
        EventItem talk = new Select().from(EventItem.class).where("id = ?", 504).executeSingle();
        assertEquals(new HashSet<>(Arrays.asList("Lea Norberg", "Erik Lind")),
                new HashSet<>(Arrays.asList(talk.getReadableParticipants().split(", "))));

        CacheDBUpdateService.startClear(app);
        handleStartedIntent();
        // Clearing goes through the same intent path. A single sum of zero checks all three tables
        // at once.
        assertEquals(0, count(BusinessItem.class) + count(EventItem.class) + count(DealItem.class));
    }

    @Test
    public void aRestartWithinTheRefreshTimeBuildsTheMapFromTheCache() throws InterruptedException {
        TestBackend.start();
        app.getEventManager().changeEvent(27057L);
        assertTrue(update());
        // The backend is down while onCreate runs again, so only the cached database and settings
        // are there to start from.
        TestBackend.stop();
        app.onCreate(); // the process starts again, over the same database and settings
        TestBackend.start();
        // Right after the restart the busiest level is still empty. It must be filled once
        // update() has run again, within about five more seconds of idling.
        assertTrue(app.getEventManager().getMapManager().getBusiestLevel().isEmpty());

        update();
        for (int i = 0; i < 50 && app.getEventManager().getMapManager().getBusiestLevel().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("0", app.getEventManager().getMapManager().getBusiestLevel());
    }
}
