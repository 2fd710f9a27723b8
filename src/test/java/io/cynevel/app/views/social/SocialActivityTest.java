package io.cynevel.app.views.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.views.home.HomeActivity;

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
        assertTrue(StartChain.visibleTexts(social).containsAll(java.util.List.of("TWITTER", "INSTAGRAM")));

        RecyclerView feed = shownList(social.getWindow().getDecorView());
        StartChain.idle(1000);
        // ten posts a page; the Twitter list leaves out the last post of each page
        assertEquals(9, feed.getAdapter().getItemCount());
        assertTrue(StartChain.visibleTexts(social).contains("See you next year! #cynevel28"));

        feed.scrollToPosition(8);
        StartChain.idle(1000);
        assertEquals(10, feed.getAdapter().getItemCount());
    }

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
