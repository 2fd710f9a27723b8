/*
 * Covers chat for a user who has signed in by email link. It checks that messages are sent, listed
 * and deleted with a swipe. It checks that conversations are listed, opened and deleted from the
 * user hub. It checks that chat links for the event, an organiser and a venue start the right
 * conversation. Each test starts the backend, launches home and signs in. It then drops the
 * screens started so far, so only the test's own starts are read afterwards.
 */
package io.cynevel.app.views.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.eventinfo.LinkAction;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.login.SignIn;
import io.cynevel.app.views.user.list.UserListActivity_;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    private TFApplication app;

    @Before
    public void signIn() throws Exception {
        app = (TFApplication) RuntimeEnvironment.getApplication();
        // The backend's base URL is needed to build the sign-in link.
        String base = TestBackend.start().baseUrl();
        StartChain.launch(HomeActivity.class);
        SignIn.byEmailLink(base, "anna@example.com");
        // Clears the starts made by launch and sign-in, so nextStarted in the tests returns only
        // what the test itself opened.
        StartChain.dropStarted();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** The chat with a user, as a profile's chat row opens it, with one message sent. */
    static Activity chatWith(String userId, String message) {
        // Opens the chat for the given user, fills the composer and sends one message. It waits
        // until the message list has an adapter and then until the message is visible. The caller
        // therefore gets a chat with the message already shown.
        Activity chat = StartChain.start(new Intent(RuntimeEnvironment.getApplication(), ConversationActivity_.class)
                .putExtra("io.cynevel.intent.conversation.user", userId));
        // Typing before the list has its adapter could send before the conversation has loaded.
        SignIn.waitFor(() -> ((RecyclerView) chat.findViewById(R.id.messages_list)).getAdapter() != null);
        ViewGroup composer = (ViewGroup) chat.findViewById(R.id.message_composer);
        // The text is set and the button clicked in the composer's child order. The text field
        // must come before the button, or the click would send an empty message.
        for (int i = 0; i < composer.getChildCount(); i++) {
            if (composer.getChildAt(i) instanceof EditText) {
                ((EditText) composer.getChildAt(i)).setText(message);
            } else if (composer.getChildAt(i) instanceof Button) {
                composer.getChildAt(i).performClick();
            }
        }
        SignIn.waitFor(() -> StartChain.visibleTexts(chat).contains(message));
        return chat;
    }

    @Test
    public void messagesAreSentListedAndDeletedOnASwipe() {
        Activity chat = chatWith("702", "Hello Erik");
        assertTrue(StartChain.visibleTexts(chat).contains("Erik Lind"));
        assertTrue(StartChain.visibleTexts(chat).contains("Hello Erik"));

        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.messages_list);
        View cell = messages.getChildAt(messages.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Presses 10 px in from the list's right edge, halfway down the last message cell.
        messages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, messages.getWidth() - 10, y, 0));
        // Moves left in 40 px steps, 10 ms apart, until past minus the list's width. For a 480 px
        // list that is 470, 430 and so on down to -450, a full swipe to the left.
        for (int x = messages.getWidth() - 10; x > -messages.getWidth(); x -= 40) {
            messages.dispatchTouchEvent(MotionEvent.obtain(now, now += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        messages.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, -messages.getWidth(), y, 0));
        // Idles one second so the swipe can settle and the delete confirmation can appear.
        StartChain.idle(1000);
        // Confirms the deletion in the latest dialog. The message is then gone from the chat.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartChain.idle(500);
        assertFalse(StartChain.visibleTexts(chat).contains("Hello Erik"));
    }

    @Test
    public void theConversationListOpensAndDeletesMyConversations() {
        chatWith("703", "Hi Maria");
        Activity hub = StartChain.start(new Intent(app, UserListActivity_.class));
        ((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = (RecyclerView) hub.findViewById(R.id.conversations_list);
        // A row's text is the partner's name, then a newline, then the last message.
        SignIn.waitFor(() -> StartChain.visibleTexts(hub).contains("Maria Holm\nHi Maria"));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are treated as single text views, and the matching one is kept.
            if (((android.widget.TextView) list.getChildAt(i)).getText().toString().equals("Maria Holm\nHi Maria")) {
                row = list.getChildAt(i);
            }
        }
        assertTrue(row != null);

        row.performClick();
        Intent opened = StartChain.nextStarted();
        // Clicking a row opens the conversation with that user's id as the extra.
        assertEquals("703", opened.getStringExtra("io.cynevel.intent.conversation.user"));

        // A long click asks whether to delete the conversation, and confirming removes the row.
        row.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartChain.idle(500);
        assertFalse(StartChain.visibleTexts(hub).contains("Maria Holm\nHi Maria"));
    }

    @Test
    public void theEventsOrganisersAndVenuesChatLinksOpenTheirConversations() {
        // Each pair is a chat link type and the conversation id its screen should open.
        String[][] links = {{"context_chat", "contexts-27057"}, {"organisation_chat", "organisations-310"}, {"venue_chat", "venues-1201"}};
        for (String[] link : links) {
            StartChain.start(new Intent(app, LinkAction.fromType(link[0]).getActivity()));
            // The screen started from the link type passes on the conversation id for the event,
            // the organisation or the venue.
            assertEquals(link[1], StartChain.nextStarted().getStringExtra("io.cynevel.intent.conversation.user"));
        }
    }
}
