// Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient): a message of one part.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;

import java.util.Date;
import java.util.UUID;

public class Message {
    private final Uri id = Uri.parse("layer:///messages/" + UUID.randomUUID());
    private final String sender;
    private final String mimeType;
    private final byte[] data;
    private final Date sentAt = new Date();
    private Conversation conversation;

    public Message(String sender, String mimeType, byte[] data) {
        this.sender = sender;
        this.mimeType = mimeType;
        this.data = data;
    }

    public Uri getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }

    public Date getSentAt() {
        return sentAt;
    }

    void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * The deletion mode is ignored here. The message is only removed from its conversation, and
     * only if it was sent through one.
     */
    public void delete(LayerClient.DeletionMode mode) {
        if (conversation != null) {
            conversation.remove(this);
        }
    }
}
