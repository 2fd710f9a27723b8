// Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient): a conversation and its messages.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conversation {
    private final LayerClient client;
    private final Uri id;
    private final List<String> participants;
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final long createdAt = System.currentTimeMillis();

    public Conversation(LayerClient client, Uri id, List<String> participants) {
        this.client = client;
        this.id = id;
        this.participants = Collections.unmodifiableList(new ArrayList<>(participants));
    }

    public Uri getId() {
        return id;
    }

    public List<String> getParticipants() {
        return participants;
    }

    /** Oldest first. */
    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public long getLastActivity() {
        Message last = getLastMessage();
        return last == null ? createdAt : last.getSentAt().getTime();
    }

    public void send(Message message) {
        message.setConversation(this);
        messages.add(message);
        client.notifyChange();
    }

    /**
     * The deletion mode is ignored in this stub: the conversation is always dropped from the
     * client. In the Layer SDK the mode chooses whether it is deleted for every participant or
     * only on my devices.
     */
    public void delete(LayerClient.DeletionMode mode) {
        client.remove(this);
    }

    void remove(Message message) {
        messages.remove(message);
        client.notifyChange();
    }

    @Override
    public String toString() {
        return "Conversation{" + id + ", " + participants + "}";
    }
}
