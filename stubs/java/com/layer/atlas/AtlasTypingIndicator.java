// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// shows who else is typing in a conversation and tells its TypingActivityListener when that starts or
// stops.
package com.layer.atlas;

import android.content.Context;
import android.widget.FrameLayout;

import com.layer.atlas.typingindicators.BubbleTypingIndicatorFactory;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

import java.util.HashSet;
import java.util.Set;

public class AtlasTypingIndicator extends FrameLayout implements LayerClient.ChangeListener {
    public interface TypingActivityListener {
        void onTypingActivityChange(AtlasTypingIndicator typingIndicator, boolean active);
    }

    private final Set<String> typists = new HashSet<>();
    private Conversation conversation;
    private LayerClient layerClient;
    private TypingActivityListener listener;

    public AtlasTypingIndicator(Context context) {
        super(context);
    }

    public AtlasTypingIndicator setConversation(Conversation conversation) {
        this.conversation = conversation;
        return this;
    }

    public AtlasTypingIndicator init(LayerClient layerClient) {
        this.layerClient = layerClient;
        LayerClient.registerChangeListener(this);
        return this;
    }

    /**
     * The factory's view is added once and never bound to the current typists or hidden in this
     * stub. In Atlas the factory is called again to bind the view to the users who are typing.
     */
    public AtlasTypingIndicator setTypingIndicatorFactory(BubbleTypingIndicatorFactory factory) {
        removeAllViews();
        addView(factory.onCreateView(getContext()));
        return this;
    }

    public AtlasTypingIndicator setTypingActivityListener(TypingActivityListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onChange() {
    }

    @Override
    public void onTyping(Conversation conversation, String userId, boolean typing) {
        if (conversation != this.conversation || userId.equals(layerClient.getAuthenticatedUserId())) {
            return;
        }
        boolean wasTyping = !typists.isEmpty();
        if (typing) {
            typists.add(userId);
        } else {
            typists.remove(userId);
        }
        if (listener != null && wasTyping != !typists.isEmpty()) {
            listener.onTypingActivityChange(this, !typists.isEmpty());
        }
    }
}
