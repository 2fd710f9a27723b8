/*
 * Checks that a deal link shows the deal's text, prices and exhibitor, and that tapping the
 * exhibitor opens that exhibitor's screen. It also shows a deal whose business is not stored, with
 * text and prices only. Cache jobs have to finish first, so that the deals and businesses are in
 * the local database.
 */
package io.cynevel.app.views.deal.detail;

import static org.junit.Assert.assertEquals;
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
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class DealViewActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void dealLinkShowsThePricesAndLeadsToTheExhibitor() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        // Runs the cache jobs until all three deals and at least one business have been stored.
        StartChain.runCacheJobs(() -> new Select().from(DealItem.class).count() == 3
                && new Select().from(BusinessItem.class).count() > 0);

        DealViewActivity deal = (DealViewActivity) StartChain.start(new Link("deal", "801").toIntent(home));
        assertTrue(StartChain.visibleTexts(deal).containsAll(
                List.of("20% off robot kits", "Show the app at stand A1.", "800 kr", "1000 kr", "Northwind Robotics")));

        // The tap goes to the clickable area inside the exhibitor block, not to the block itself.
        Taps.tap((ClickableArea) deal.findViewById(R.id.exhibitor_content).findViewById(R.id.clickable));
        Intent exhibitor = StartChain.nextStarted();
        assertEquals(ExhibitorViewActivity.class.getName(), exhibitor.getComponent().getClassName());
        // Deal 801's exhibitor is business 401, and its id is passed as the extra.
        assertEquals(401L, exhibitor.getLongExtra("io.cynevel.intent.exhibitor.id", 0));

        // a deal whose business is not stored
        new Select().from(BusinessItem.class).where("id = ?", 406).executeSingle().delete();
        deal = (DealViewActivity) StartChain.start(new Link("deal", "802").toIntent(home));
        // Deal 802 still shows its title and both prices with no business stored. A price of 0
        // shows as "0 kr".
        assertTrue(StartChain.visibleTexts(deal).containsAll(List.of("Free coffee refill", "0 kr", "25 kr")));
    }
}
