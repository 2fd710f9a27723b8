/*
 * Checks that a "view" link either shows the view stored under its id or hands over to the screen
 * for that view's type. When it hands over, the view screen finishes itself. The test backend
 * serves the data, and the chain of starts is driven from the home screen.
 */
package io.cynevel.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.views.exhibitor.list.ExhibitorActivity_;
import io.cynevel.app.views.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void viewLinkShowsTheStoredViewOrForwardsToTheScreenOfItsType() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);

        // View 10 is a stored text view: its title and body appear on the view screen itself.
        ViewActivity view = (ViewActivity) StartChain.start(new Link("view", "10").toIntent(home));
        assertTrue(StartChain.visibleTexts(view).containsAll(List.of("About the fair",
                "Cynevel Tech Fair gathers makers of robots, sensors and software for three days.")));

        // View 12 does not show content. Instead it starts the exhibitor list and closes itself.
        ViewActivity forwarding = (ViewActivity) StartChain.start(new Link("view", "12").toIntent(home));
        Intent forwarded = StartChain.nextStarted();
        assertEquals(ExhibitorActivity_.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarding.isFinishing());
    }
}
