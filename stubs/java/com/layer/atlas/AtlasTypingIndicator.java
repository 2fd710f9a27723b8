// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served; obfuscated names as its callers use them):
// shows who else is typing in a conversation and tells its listener (a_2) when that starts or stops.
package com.layer.atlas;

import android.content.Context;
import android.widget.FrameLayout;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

import java.util.HashSet;
import java.util.Set;

public class AtlasTypingIndicator extends FrameLayout implements LayerClient.ChangeListener {
    public interface a_2 {
        void a(AtlasTypingIndicator indicator, boolean typing);
    }

    private final Set<String> typists = new HashSet<>();
    private Conversation conversation;
    private LayerClient layerClient;
    private a_2 listener;

    public AtlasTypingIndicator(Context context) {
        super(context);
    }

    public AtlasTypingIndicator a(Conversation conversation) {
        this.conversation = conversation;
        return this;
    }

    public AtlasTypingIndicator a(LayerClient layerClient) {
        this.layerClient = layerClient;
        LayerClient.registerChangeListener(this);
        return this;
    }

    public AtlasTypingIndicator a(com.layer.atlas.c.a_2 factory) {
        removeAllViews();
        addView(factory.a(getContext()));
        return this;
    }

    public AtlasTypingIndicator a(a_2 listener) {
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
            listener.a(this, !typists.isEmpty());
        }
    }
}
