/*
 * Runs a background chat push end to end. The test starts the stub backend and the app up to the
 * home screen, signs in through an e-mail link, and opens a conversation screen for user 702 so
 * that a conversation exists. It then pauses and stops that screen and broadcasts a push intent.
 * Finally it reads notification 1 from the shadow notification manager, checks its text and
 * target, and starts that intent to see the conversation screen show the other participant.
 */
package io.cynevel.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.layer.sdk.messaging.Conversation;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.views.chat.ConversationActivity_;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.login.SignIn;

@RunWith(RobolectricTestRunner.class)
public class LayerPushReceiverTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    private static Conversation withErik(TFApplication app) {
        Conversation found = null;
        // Keeps the last conversation whose participants include 702. A null chat client is
        // treated as having no conversations, so the result is then null.
        for (Conversation mine : app.getLayerClient() == null ? new ArrayList<Conversation>() : app.getLayerClient().getConversations()) {
            found = mine.getParticipants().contains("702") ? mine : found;
        }
        return found;
    }

    @Test
    public void aChatPushInTheBackgroundPostsANotificationThatOpensTheConversation() throws Exception {
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        String base = TestBackend.start().baseUrl();
        StartChain.launch(HomeActivity.class);
        SignIn.byEmailLink(base, "anna@example.com");
        ActivityController<ConversationActivity_> chat = Robolectric.buildActivity(ConversationActivity_.class,
                new Intent(app, ConversationActivity_.class).putExtra("io.cynevel.intent.conversation.user", "702")).setup();
        // Waits until the chat client knows the conversation, because its id has to go into the
        // push.
        SignIn.waitFor(() -> withErik(app) != null);
        // Pausing and stopping the screen leaves no conversation in the foreground, which is the
        // case in which a notification is expected.
        chat.pause().stop();
        Conversation conversation = withErik(app);

        // setPackage limits the broadcast to receivers in the app itself.
        app.sendBroadcast(new Intent("com.layer.sdk.PUSH").setPackage(app.getPackageName())
                .putExtra("layer-push-message", "Erik: See you at the stand")
                .putExtra("layer-conversation-id", conversation.getId())
                .putExtra("layer-message-id", Uri.parse("layer:///messages/1")));
        // Gives the receiver's posted work half a second of looper time before the notification is
        // read.
        StartChain.idle(500);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Erik: See you at the stand", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the notification's PendingIntent must name the conversation screen
        // and carry the conversation id as a parcelable extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(conversation.getId(), open.getParcelableExtra("io.cynevel.intent.conversation.id"));
        // Starting that intent stands for a tap on the notification. The screen must then load and
        // show the other participant's name.
        Activity opened = StartChain.start(open);
        SignIn.waitFor(() -> StartChain.visibleTexts(opened).contains("Erik Lind"));
        assertTrue(StartChain.visibleTexts(opened).contains("Erik Lind"));
    }
}
