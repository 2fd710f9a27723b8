/*
 * Forwards to the conversation screen for the active context, passing a conversation key of
 * "contexts-" plus that context's id and the event title, then finishes itself so it does not stay
 * on the back stack.
 */
package io.cynevel.app.views.chat.wrapper;

import android.content.Intent;
import android.os.Bundle;

import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.chat.ConversationActivity_;

public class ContextConversationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent conversationIntent = new Intent(getBaseContext(), ConversationActivity_.class);
        conversationIntent.putExtra("io.cynevel.intent.conversation.user", "contexts-" + app.getActiveContext().id);
        conversationIntent.putExtra("io.cynevel.intent.conversation.title", eventInfo.title);
        startActivity(conversationIntent);
        finish();
    }
}
