/*
 * Robolectric tests of the home screen against the backend replacement. Each test starts the
 * backend, launches Home and reads what Home starts or shows, and the @After hook stops the
 * backend so the next test begins fresh. The first test follows taps on a tile, a news item and
 * the search bar to the screens they start. The second times the news pager's auto-scroll.
 */
package io.cynevel.app.views.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.views.event.detail.EventViewActivity;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.widgets.SmoothViewPager;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void tilesNewsAndSearchOpenTheirScreens() {
        TestBackend.start();
        // Launching Home already starts the login offer, so that start is checked before any tap.
        HomeActivity home = StartChain.launch(HomeActivity.class);
        // an event that is on: no switch dialog, the login offer instead
        assertEquals(LoginActivity.class.getName(), StartChain.nextStarted().getComponent().getClassName());

        StartChain.tap(home, "Program");
        assertEquals(EventTimelineActivity.class.getName(), StartChain.nextStarted().getComponent().getClassName());

        StartChain.tap(home, "Opening keynote");
        Intent news = StartChain.nextStarted();
        assertEquals(EventViewActivity.class.getName(), news.getComponent().getClassName());
        // The news item passes its id to the detail screen as the LINK_ARGUMENT string extra.
        assertEquals("501", news.getStringExtra("LINK_ARGUMENT"));

        StartChain.tap(home, "Search Cynevel Tech Fair 2027");
        assertEquals(SearchActivity.class.getName(), StartChain.nextStarted().getComponent().getClassName());
    }

    @Test
    public void newsStayPutOnceStoppedAfterASecondStart() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        SmoothViewPager news = (SmoothViewPager) home.findViewById(R.id.viewpager_news);
        // 4100 ms is one 4 s advance plus a margin, so the pager moves from page 0 to exactly page
        // 1.
        StartChain.idle(4100);
        int page = news.getCurrentItem();
        assertEquals(1, page); // the news advance every 4 s

        // A second start with no stop before it must not leave a timer running once the single
        // stop comes.
        news.startAutoScroll(); // started again without a stop
        news.stopAutoScroll();
        // 8100 ms covers two more 4 s periods, so a leftover timer would move the page from 1 to
        // 3.
        StartChain.idle(8100);
        assertEquals(page, news.getCurrentItem());
    }
}
