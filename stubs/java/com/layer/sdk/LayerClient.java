// Stand-in for the Layer chat SDK (com.layer.sdk, not served): a small working chat service kept in
// this process. Authentication takes an identity token from the app's backend for the nonce it
// issued; conversations and messages are kept in memory, shared by every client of the process.
package com.layer.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.layer.sdk.exceptions.LayerConversationException;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerClient {
    public enum DeletionMode { ALL_PARTICIPANTS }

    /** Told of every change to conversations and messages, and of typing. */
    public interface ChangeListener {
        void onChange();

        void onTyping(Conversation conversation, String userId, boolean typing);
    }

    private static final List<Conversation> conversations = new CopyOnWriteArrayList<>();
    private static final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LayerAuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();
    private final String appId;
    private String nonce;
    private String authenticatedUserId;
    private boolean connected;

    private LayerClient(String appId) {
        this.appId = appId;
    }

    public static LayerClient newInstance(Context context, String appId) {
        return new LayerClient(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    /**
     * Reports an authenticated client at once; otherwise issues a nonce to the listeners, unless a
     * challenge is already open.
     */
    public synchronized void authenticate() {
        if (authenticatedUserId != null) {
            notifyAuthenticated();
        } else if (nonce == null) {
            nonce = UUID.randomUUID().toString();
            final String challenge = nonce;
            for (final LayerAuthenticationListener listener : authenticationListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAuthenticationChallenge(LayerClient.this, challenge);
                    }
                });
            }
        }
    }

    /**
     * The token is a JWT whose payload names the user ("prn") and repeats the open nonce ("nce").
     */
    public synchronized void answerAuthenticationChallenge(String identityToken) {
        String userId = null;
        try {
            String[] parts = identityToken.split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    StandardCharsets.UTF_8));
            if (nonce != null && nonce.equals(claims.optString("nce"))) {
                userId = claims.optString("prn");
            }
        } catch (Exception e) {
            userId = null;
        }
        nonce = null;
        if (userId == null || userId.isEmpty()) {
            final LayerException error = new LayerException("Invalid identity token");
            for (final LayerAuthenticationListener listener : authenticationListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAuthenticationError(LayerClient.this, error);
                    }
                });
            }
        } else {
            authenticatedUserId = userId;
            notifyAuthenticated();
        }
    }

    private void notifyAuthenticated() {
        final String userId = authenticatedUserId;
        for (final LayerAuthenticationListener listener : authenticationListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthenticated(LayerClient.this, userId);
                }
            });
        }
    }

    public String getAuthenticatedUserId() {
        return authenticatedUserId;
    }

    /**
     * In this stub connect only sets a flag, while the Layer SDK opens its network connection to
     * the service here.
     */
    public void connect() {
        connected = true;
    }

    /**
     * A conversation between me and the given users. One with the same participants already
     * exists: the exception carries it.
     */
    public Conversation newConversation(String... userIds) throws LayerConversationException {
        List<String> participants = new ArrayList<>(new HashSet<>(Arrays.asList(userIds)));
        if (!participants.contains(authenticatedUserId)) {
            participants.add(0, authenticatedUserId);
        }
        for (Conversation conversation : conversations) {
            if (new HashSet<>(conversation.getParticipants()).equals(new HashSet<>(participants))) {
                throw new LayerConversationException("Conversation exists", conversation);
            }
        }
        Conversation conversation = new Conversation(this,
                Uri.parse("layer:///conversations/" + UUID.randomUUID()), participants);
        conversations.add(conversation);
        notifyChange();
        return conversation;
    }

    public Conversation getConversation(Uri id) {
        for (Conversation conversation : conversations) {
            if (conversation.getId().equals(id) && conversation.getParticipants().contains(authenticatedUserId)) {
                return conversation;
            }
        }
        return null;
    }

    /** My conversations, the latest message first. */
    public List<Conversation> getConversations() {
        List<Conversation> mine = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation.getParticipants().contains(authenticatedUserId)) {
                mine.add(conversation);
            }
        }
        Collections.sort(mine, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getLastActivity(), a.getLastActivity());
            }
        });
        return mine;
    }

    /** A message from me, to send with Conversation.send. */
    public Message newMessage(String mimeType, byte[] data) {
        return new Message(authenticatedUserId, mimeType, data);
    }

    public void sendTypingIndicator(final Conversation conversation, final boolean typing) {
        final String userId = authenticatedUserId;
        for (final ChangeListener listener : changeListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTyping(conversation, userId, typing);
                }
            });
        }
    }

    public static void registerChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public static void unregisterChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** Called by conversations and messages when they change. */
    public void notifyChange() {
        for (final ChangeListener listener : changeListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChange();
                }
            });
        }
    }

    /** Called by Conversation.delete. */
    public void remove(Conversation conversation) {
        conversations.remove(conversation);
        notifyChange();
    }
}
