/*
 * Opens the restaurants list through the client_view link once business items are cached. It
 * checks that Food Court is listed and Sky Café is not. Tapping the entry must start the exhibitor
 * detail with that entry's id as a long extra.
 */
package io.cynevel.app.views.resturant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.views.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ResturantActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void restaurantsAreListedAndOpenTheirDetail() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        // The list is built from cached businesses, so the test waits for at least one before
        // opening it.
        StartChain.runCacheJobs(() -> new Select().from(BusinessItem.class).count() > 0);

        ResturantActivity restaurants =
                (ResturantActivity) StartChain.start(new Link("client_view", "restaurants").toIntent(home));
        List<String> shown = StartChain.visibleTexts(restaurants);
        assertTrue(shown.toString(), shown.contains("Food Court"));
        // Sky Café must stay off the list, so the screen does not simply list every business.
        assertFalse(shown.contains("Sky Café"));

        StartChain.tap(restaurants, "Food Court");
        Intent detail = StartChain.nextStarted();
        assertEquals(ExhibitorViewActivity.class.getName(), detail.getComponent().getClassName());
        // A missing extra reads as the default 0 and fails this check.
        assertEquals(405L, detail.getLongExtra("io.cynevel.intent.exhibitor.id", 0));
    }
}
