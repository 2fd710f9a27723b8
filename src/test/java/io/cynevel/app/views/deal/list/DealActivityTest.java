/*
 * Checks the deals list against the test backend. Home is launched and the cache filled, then the
 * deals screen is started from a client_view link. The test asserts the visible order of the rows
 * and which screen a tap opens. The @After hook stops the backend after each test.
 */
package io.cynevel.app.views.deal.list;

import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.views.deal.detail.DealViewActivity_;
import io.cynevel.app.views.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
// a screen tall enough for every row
@Config(qualifiers = "h1200dp")
public class DealActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void dealsListTheFeaturedDealFirstAndOpenTheDeal() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        // The order check below needs every deal cached first, so the condition asks for exactly
        // three deal rows, one per title.
        StartChain.runCacheJobs(() -> new Select().from(DealItem.class).count() == 3);

        DealActivity deals = (DealActivity) StartChain.start(new Link("client_view", "deals").toIntent(home));
        List<String> titles = List.of("20% off robot kits", "Free coffee refill", "Lunch menu");
        List<String> shown = StartChain.visibleTexts(deals);
        // retainAll drops every other visible text and keeps the titles in screen order, so index
        // 0 is the top row.
        shown.retainAll(titles);
        assertEquals(3, shown.size());
        assertEquals("20% off robot kits", shown.get(0));

        StartChain.tap(deals, "Lunch menu");
        // The tap is checked only by the class of the next started intent, so the extras it
        // carries are not pinned here.
        assertEquals(DealViewActivity_.class.getName(), StartChain.nextStarted().getComponent().getClassName());
    }
}
