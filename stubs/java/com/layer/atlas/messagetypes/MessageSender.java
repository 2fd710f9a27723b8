// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// a sender of messages into the composer's conversation.
package com.layer.atlas.messagetypes;

import android.content.Context;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

public abstract class MessageSender {
    protected Context context;
    protected LayerClient layerClient;
    protected Conversation conversation;

    public void init(Context context, LayerClient layerClient, Conversation conversation) {
        this.context = context;
        this.layerClient = layerClient;
        this.conversation = conversation;
    }

    protected boolean send(String mimeType, byte[] data) {
        if (conversation == null) {
            return false;
        }
        conversation.send(layerClient.newMessage(mimeType, data));
        return true;
    }
}
