/*
 * Covers the promo screen's two exits. Tapping its call to action starts Home and then the linked
 * timeline, and the promo finishes. Left alone, it starts Home by itself once its time runs out
 * and finishes. Each test starts its own backend, and the @After stops it.
 */
package io.cynevel.app.views.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.app.views.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void promoShowsTheEventsPromoAndVisitOpensItsLinkOverHome() {
        TestBackend.start();
        PromoActivity promo = StartChain.launch(PromoActivity.class);
        assertTrue(StartChain.visibleTexts(promo).containsAll(
                List.of("Welcome to Cynevel Tech Fair", "Tap to see the program")));

        // Home opens first and the link over it (the host hands out the latest first)
        StartChain.tap(promo, "Tap to see the program");
        assertEquals(EventTimelineActivity.class.getName(), StartChain.nextStarted().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), StartChain.nextStarted().getComponent().getClassName());
        // The promo leaves the back stack, so back from the timeline goes to Home and not to the
        // promo.
        assertTrue(promo.isFinishing());
    }

    @Test
    public void homeTakesThePromosPlaceWhenItsTimeIsUp() {
        TestBackend.start();
        PromoActivity promo = StartChain.launch(PromoActivity.class);
        // Idling 5000 ms moves the clock past the promo's time limit; a limit longer than that
        // would make this test fail.
        StartChain.idle(5000);
        assertEquals(HomeActivity.class.getName(), StartChain.nextStarted().getComponent().getClassName());
        assertTrue(promo.isFinishing());
    }
}
