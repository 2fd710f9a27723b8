/*
 * Checks the share action of an event screen. With the test backend started, HomeActivity is
 * launched and cache jobs run until six EventItems are stored. Then an EventViewActivity for event
 * 502 is started, and tapping its share text must start an ACTION_SEND whose text is the item's
 * sharing link followed by its name. The backend is stopped after every test.
 */
package io.cynevel.app.widgets.listitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.event.detail.EventViewActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class ListItemShareTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void shareSendsTheLinkOfTheItemWithItsName() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        // The condition counts stored EventItems, so the event screen below can find event 502
        // among the six.
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6);
        StartChain.dropStarted();

        Activity event = StartChain.start(new Intent(home, EventViewActivity.class)
                .putExtra("io.cynevel.intent.event.id", 502L));
        StartChain.tap(event, event.getString(R.string.list_item_share_text));
        Intent send = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the link's start is fixed: venue, event and id come from the stored data, and the
        // type value is left unchecked.
        assertTrue(text, text.startsWith("https://io.cynevel.sdw/android/sharing?venue=1201&event=27057&id=502&type="));
        // The item's name must follow the link after a line break.
        assertTrue(text, text.contains("\nRobots on the factory floor"));
    }
}
