/*
 * Tests the attendee hub, the matches tab and user profiles. Each test starts the backend, keeps
 * its base URL for the email-link sign-in, brings Home up and drops its starts. The tests check
 * that the attendee list leaves out the signed-in user and that the matches tab shows only
 * matches. Both tabs must show the network error state when the server is down. A profile opens a
 * conversation, and an unknown id shows a not-found message. state and texts read the fragment
 * views directly, since pager pages are not all on screen.
 */
package io.cynevel.app.views.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.views.chat.ConversationActivity_;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.views.login.SignIn;
import io.cynevel.app.views.user.detail.UserDetailsActivity_;
import io.cynevel.app.views.user.list.MatchListFragment;
import io.cynevel.app.views.user.list.UserListActivity_;
import io.cynevel.app.views.user.list.UserListFragment;
import io.cynevel.app.widgets.StateView;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    private TFApplication app;
    /**
     * Base URL of the running backend, which SignIn.byEmailLink needs.
     */
    private String base;

    @Before
    public void startApp() throws Exception {
        app = (TFApplication) RuntimeEnvironment.getApplication();
        base = TestBackend.start().baseUrl();
        StartChain.launch(HomeActivity.class);
        StartChain.dropStarted();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void attendeesAndMatchesAreListedWithoutMeAfterLogin() throws Exception {
        Activity hub = StartChain.start(new Intent(app, UserListActivity_.class));
        // Signed out, the hub starts the login screen and also shows the not-logged-in message
        // itself.
        assertEquals(LoginActivity.class.getName(), StartChain.nextStarted().getComponent().getClassName());
        assertTrue(StartChain.visibleTexts(hub).contains(hub.getString(R.string.user_not_logged_in)));

        SignIn.byEmailLink(base, "anna@example.com");
        // The hub opened earlier keeps its signed-out state, so a new one is started after
        // sign-in.
        Activity signedIn = StartChain.start(new Intent(app, UserListActivity_.class));
        SignIn.waitFor(() -> StartChain.visibleTexts(signedIn).contains("Erik Lind"));
        List<String> users = StartChain.visibleTexts(signedIn);
        assertTrue(users.toString(), users.contains("Erik Lind") && users.contains("Johan Ek"));
        // The signed-in user is left out of the attendee list.
        assertFalse(users.contains("Anna Berg"));

        ((ViewPager) signedIn.findViewById(R.id.viewpager)).setCurrentItem(2);
        List<String> matches = new ArrayList<>();
        SignIn.waitFor(() -> {
            // Texts are gathered afresh on each poll, so texts from earlier polls before the list
            // filled are not kept.
            matches.clear();
            for (Fragment page : ((FragmentActivity) signedIn).getSupportFragmentManager().getFragments()) {
                if (page instanceof MatchListFragment) {
                    // texts reads every TextView under the fragment's view, on screen or not.
                    texts(page.getView(), matches);
                }
            }
            return matches.contains("Maria Holm");
        });
        assertTrue(matches.toString(), matches.contains("Erik Lind") && matches.contains("Maria Holm"));
        // The matches list must not contain attendees who are not matches, nor the signed-in user.
        assertFalse(matches.contains("Johan Ek") || matches.contains("Anna Berg"));
    }

    @Test
    public void attendeesAndMatchesOfferRetryWhenTheServerIsDown() throws Exception {
        SignIn.byEmailLink(base, "anna@example.com");
        // Stopped after sign-in: the session exists, but every list request now fails.
        TestBackend.stop();
        Activity hub = StartChain.start(new Intent(app, UserListActivity_.class));
        // state returns null until the fragment has a view, and waitFor keeps polling through
        // that.
        SignIn.waitFor(() -> state(hub, UserListFragment.class) == StateView.ContentState.ERROR_NETWORK);
        assertEquals(StateView.ContentState.ERROR_NETWORK, state(hub, UserListFragment.class));

        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(2);
        SignIn.waitFor(() -> state(hub, MatchListFragment.class) == StateView.ContentState.ERROR_NETWORK);
        assertEquals(StateView.ContentState.ERROR_NETWORK, state(hub, MatchListFragment.class));
    }

    /**
     * Returns the StateView state of the first fragment of that type that has a view, or null if
     * there is none yet.
     */
    private static StateView.ContentState state(Activity hub, Class<?> type) {
        for (Fragment page : ((FragmentActivity) hub).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.getView() != null) {
                return ((StateView) page.getView().findViewById(R.id.multistate)).getState();
            }
        }
        return null;
    }

    /**
     * Collects every TextView's text depth-first in child order, hidden views included.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void aProfileShowsTheUserAndOpensTheChat() throws Exception {
        SignIn.byEmailLink(base, "anna@example.com");
        Activity profile = StartChain.start(new Intent(app, UserDetailsActivity_.class).putExtra("io.cynevel.intent.user.id", 702L));
        SignIn.waitFor(() -> StartChain.visibleTexts(profile).contains("Chat with Erik"));
        List<String> texts = StartChain.visibleTexts(profile);
        assertTrue(texts.toString(), texts.contains("Erik Lind") && texts.contains("Chat with Erik"));

        // The chat row is tapped through its ClickableArea child.
        Taps.tap((ClickableArea) profile.findViewById(R.id.chat_layout).findViewById(R.id.clickable));
        Intent chat = StartChain.nextStarted();
        assertEquals(ConversationActivity_.class.getName(), chat.getComponent().getClassName());
        // The user id reaches the conversation as the string "702", not as a long.
        assertEquals("702", chat.getStringExtra("io.cynevel.intent.conversation.user"));

        // An id the backend doesn't know, 999, must end in the not-found message rather than an
        // empty profile.
        Activity unknown = StartChain.start(new Intent(app, UserDetailsActivity_.class).putExtra("io.cynevel.intent.user.id", 999L));
        String notFound = unknown.getString(R.string.user_details_not_found);
        SignIn.waitFor(() -> StartChain.visibleTexts(unknown).contains(notFound));
        assertTrue(StartChain.visibleTexts(unknown).contains(notFound));
    }
}
