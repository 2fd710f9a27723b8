/*
 * Tests the social media screen's Twitter tab. The first test opens the screen from Home's link,
 * taps a post and checks the VIEW intent, then scrolls to the end so the next page loads, up to
 * ten rows. The second test makes a page request fail while the server is down, then retries from
 * the network error view. The count must settle at ten, with no post added twice. shownList finds
 * the visible feed among the pager's lists.
 */
package io.cynevel.app.views.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void twitterTabLoadsTheNextPageWhenScrolledToTheEnd() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        SocialActivity social = (SocialActivity) StartChain.start(new Link("client_view", "social_media").toIntent(home));
        // Both tab titles show in capitals.
        assertTrue(StartChain.visibleTexts(social).containsAll(java.util.List.of("TWITTER", "INSTAGRAM")));

        assertTrue(StartChain.visibleTexts(social).contains("See you next year! #cynevel28"));
        StartChain.tap(social, "See you next year! #cynevel28");
        Intent opened = StartChain.nextStarted();
        // A tapped post opens as an ACTION_VIEW intent on its web address.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://twitter.com/cynevelfair/status/t11", opened.getDataString());

        // The decor view is searched because each tab has its own list and only the shown one is
        // wanted.
        RecyclerView feed = shownList(social.getWindow().getDecorView());
        // Scrolling to the last row is what asks for the next page.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        StartChain.waitUntil(() -> feed.getAdapter().getItemCount() >= 10);
        // ten posts a page, each page but the last opening with the post the one before left out
        assertEquals(10, feed.getAdapter().getItemCount());
        // Row 9 is the last of the ten; scrolling there lays it out so its text is visible.
        feed.scrollToPosition(9);
        StartChain.idle(100);
        assertTrue(StartChain.visibleTexts(social).contains("Doors open tomorrow at 08:00. #cynevel27"));
    }

    @Test
    public void retryAfterAFailedPageShowsEachTweetOnce() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        SocialActivity social = (SocialActivity) StartChain.start(new Link("client_view", "social_media").toIntent(home));
        RecyclerView feed = shownList(social.getWindow().getDecorView());
        TwitterListFragment twitter = (TwitterListFragment) social.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof TwitterListFragment).findFirst().get();

        // the network is lost while the list is between pages
        ReflectionHelpers.setField(twitter, "allFetched", false);
        TestBackend.stop();
        // With the server down this fetch fails, and the list's StateView shows its network error
        // view.
        twitter.fetchPosts();
        StartChain.idle(1000);
        TestBackend.start();
        ((StateView) feed.getParent()).getNetworkErrorView().findViewById(R.id.tap_to_retry).performClick();
        // Waits for the retried page before scrolling to the end to ask for the next one.
        StartChain.waitUntil(() -> feed.getAdapter().getItemCount() >= 9);
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        StartChain.waitUntil(() -> feed.getAdapter().getItemCount() >= 10);
        StartChain.idle(1000);
        // Exactly 10 after settling; a page added twice by the retry would push the count above
        // 10.
        assertEquals(10, feed.getAdapter().getItemCount());
    }

    /**
     * Depth-first in child order: returns the first RecyclerView that is shown, or null. A
     * RecyclerView that is not shown is still searched inside.
     */
    private static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
