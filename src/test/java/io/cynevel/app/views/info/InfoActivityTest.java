/*
 * Tests the information screen opened from a client_view link. It checks that the screen lists its
 * tiles in a fixed order and that a tile starts the info page with the tile's id. It also checks
 * that the page carries a ticket button that starts the ticket screen.
 */
package io.cynevel.app.views.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.ticket.TicketActivity_;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
// a screen tall enough for every row
@Config(qualifiers = "h1200dp")
public class InfoActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void informationListsTheViewsTilesAndOpensOne() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        // The screen is reached through a Link turned into an intent from Home, the way an in-app
        // link opens it.
        InfoActivity info = (InfoActivity) StartChain.start(new Link("client_view", "information").toIntent(home));

        List<String> tiles = List.of("About the fair", "Terms", "Search", "Ask the organiser");
        List<String> shown = StartChain.visibleTexts(info);
        // retainAll keeps only the expected tiles in their shown order, so the equality checks
        // presence and order and ignores other visible texts.
        shown.retainAll(tiles);
        assertEquals(tiles, shown);
        StartChain.tap(info, "About the fair");
        Intent opened = StartChain.nextStarted();
        assertEquals(InfoViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10", opened.getStringExtra("LINK_ARGUMENT"));

        // the page, with the buy-ticket button of the Store module
        Activity page = StartChain.start(opened);
        // The started intent is run as an activity so the page's text and its ticket button can be
        // checked.
        assertTrue(StartChain.visibleTexts(page).contains(
                "Cynevel Tech Fair gathers makers of robots, sensors and software for three days."));
        StartChain.tap(page, page.getString(R.string.ticket_buy_text_button));
        assertEquals(TicketActivity_.class.getName(), StartChain.nextStarted().getComponent().getClassName());
    }
}
