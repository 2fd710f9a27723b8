/*
 * Opens a one-to-one chat on the Layer client after making sure the user is logged in and the chat
 * client is authenticated. checkLoginAndLoad either sends the user to login (request code 2) or
 * loads event users into the participant provider. initLayer then fetches the current user, starts
 * the Layer client for that id and waits on the auth provider's result. onDone passes the Layer
 * user id to startConversation. That method opens a conversation from a URI extra, or creates one
 * for a user id extra, and hands it to setupConversation to wire the Atlas views. Failures end
 * with the state view showing an error.
 */
package io.cynevel.app.views.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.layer.atlas.AtlasHistoricMessagesFetchLayout;
import com.layer.atlas.AtlasMessageComposer;
import com.layer.atlas.AtlasMessagesRecyclerView;
import com.layer.atlas.AtlasTypingIndicator;
import com.layer.atlas.messagetypes.generic.GenericCellFactory;
import com.layer.atlas.messagetypes.location.LocationCellFactory;
import com.layer.atlas.messagetypes.location.LocationSender;
import com.layer.atlas.messagetypes.singlepartimage.SinglePartImageCellFactory;
import com.layer.atlas.messagetypes.text.TextCellFactory;
import com.layer.atlas.messagetypes.text.TextSender;
import com.layer.atlas.messagetypes.threepartimage.ThreePartImageCellFactory;
import com.layer.atlas.typingindicators.BubbleTypingIndicatorFactory;
import com.layer.atlas.util.views.SwipeableItem;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerConversationException;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;

import io.cynevel.app.model.User;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

/**
 * Implemented as raw callbacks. onDone casts its result to String and onFail casts to Error, so
 * the auth promise must complete with those types.
 */
public class ConversationActivity extends BaseActivity implements DoneCallback, FailCallback {

    public StateView stateView;
    public AtlasMessageComposer messageComposer;
    public AtlasHistoricMessagesFetchLayout historicSyncLayout;
    public AtlasMessagesRecyclerView messagesList;
    public HeaderView header;

    /**
     * Binds every Atlas part to the same conversation: the historic fetch layout at 20 messages
     * per fetch, the message list with its cell factories, the composer with text and location
     * senders, and a typing indicator.
     */
    protected void setupConversation(Conversation conversation) {
        historicSyncLayout.init(app.getLayerClient())
                .setConversation(conversation).setHistoricMessagesPerFetch(20);
        messagesList.init(app.getLayerClient(),
                app.getParticipantProvider(),
                app.getPicasso()).setConversation(conversation)
                .addCellFactories(new TextCellFactory(),
                        new ThreePartImageCellFactory(this,
                                app.getLayerClient(),
                                app.getPicasso()),
                        new LocationCellFactory(this, app.getPicasso()),
                        new SinglePartImageCellFactory(this, app.getLayerClient(), app.getPicasso()),
                        new GenericCellFactory())
                .setOnMessageSwipeListener(new SwipeableItem.OnSwipeListener<Message>() {
                    // A swipe asks for confirmation. Positive deletes the message for all
                    // participants. Negative calls notifyDataSetChanged, which rebinds the list so
                    // the swiped row is drawn again.
                    @Override
                    public void onSwipe(final Message message, int direction) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this)
                                .setMessage(getString(R.string.conversation_delete_message_title))
                                .setPositiveButton(getString(R.string.conversation_delete_message_positive),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                message.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
                                            }
                                        }).setNegativeButton(getString(R.string.conversation_delete_message_negative), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        messagesList.getAdapter().notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                });

        messageComposer.init(app.getLayerClient(),
                        app.getParticipantProvider())
                .setTextSender(new TextSender())
                .setConversation(conversation)
                .addAttachmentSenders(new LocationSender(getString(R.string.conversation_location),
                        R.drawable.ic_place_white_24dp, this));

        // The indicator is not placed in a layout. It appears only as the message list's footer
        // while typing is reported, and setting the footer to null removes it.
        AtlasTypingIndicator typingIndicator = new AtlasTypingIndicator(this);
        typingIndicator.setConversation(conversation).init(app.getLayerClient())
                .setTypingIndicatorFactory(new BubbleTypingIndicatorFactory())
                .setTypingActivityListener(new AtlasTypingIndicator.TypingActivityListener() {
                    @Override
                    public void onTypingActivityChange(AtlasTypingIndicator typingIndicator, boolean isTyping) {
                        messagesList.setFooterView(isTyping ? typingIndicator : null);
                    }
                });
    }

    public void showError(Error e) {
        stateView.showErrorWithRetry(getString(R.string.conversation_connection));
        AppLog.info("ConversationActivity", "Failed: " + e.getMessage());
    }

    @Override
    public void onDone(Object result) {
        // The result is the authenticated Layer user id passed on by the auth provider's promise.
        onLayerUserReady((String) result);
    }

    protected void showMessage(String message) {
        stateView.showErrorRetryable(message, false);
    }

    @Override
    public void onFail(Object error) {
        showError((Error) error);
    }

    /**
     * A null or empty title is ignored, so the header keeps its earlier title.
     */
    protected void setTitle(String title) {
        if (title != null && !title.isEmpty()) {
            header.setTitle(title);
        }
    }

    /**
     * The conversation URI extra takes priority, and the user id extra is used only when no URI
     * was passed. For an existing conversation, the title comes from the first participant whose
     * id differs from me.
     */
    public void startConversation(String me) {
        AppLog.info("ConversationActivity", "My user layer id: " + me);

        Intent myIntent = getIntent();
        Uri userConversationId = (Uri) myIntent.getParcelableExtra("io.cynevel.intent.conversation.id");
        String userId = myIntent.getStringExtra("io.cynevel.intent.conversation.user");
        AppLog.info("ConversationActivity", "Staring conversation with " + userId + " or " + userConversationId);
        Conversation conversation = null;
        if (userConversationId != null) {
            conversation = app.getLayerClient().getConversation(userConversationId);
            if (conversation != null) {
                for (String p : conversation.getParticipants()) {
                    if (!p.equals(me)) {
                        setTitle(app.getParticipantProvider()
                                .getParticipant(p).getName());
                        break;
                    }
                }
            }
        } else if (userId != null && !userId.isEmpty()) {
            // The title fetch runs asynchronously. A non-numeric user id skips it silently,
            // leaving the title as it was, while the conversation is still created from the raw id
            // string.
            try {
                User.fetchUser(Long.parseLong(userId))
                        .addDoneCallback(new DoneCallback<User>() {
                            @Override
                            public void onDone(User result) {
                                ConversationActivity.this.setTitle(result.getName());
                            }
                        });
            } catch (NumberFormatException ex) {
            }

            // When newConversation throws, the conversation carried by the exception is used
            // instead.
            try {
                conversation = app.getLayerClient().newConversation(userId);
            } catch (LayerConversationException ex) {
                conversation = ex.getConversation();
            }
        }

        // A null conversation, from an unknown URI or an empty user id, ends in the error state
        // with a retry option instead of wiring the views.
        if (conversation != null) {
            setupConversation(conversation);
            stateView.showContent();
        } else {
            stateView.showErrorWithRetry(getString(R.string.conversation_failed));
        }
    }

    public void onLayerUserReady(String me) {
        startConversation(me);
    }

    /**
     * Shows loading and colors the header line from the event info held by the base activity
     * before branching. The login screen is started with request code 2, which onActivityResult
     * matches.
     */
    public void checkLoginAndLoad() {
        stateView.showLoading();
        header.setLineColor(eventInfo.getPrimaryColor());
        if (!app.getUserManager().isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("io.cynevel.intent.login.expire", true);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
        } else {
            loadUserAndConversation();
        }
    }

    /**
     * initLayer runs whether or not the event users load. On failure, the participant provider
     * keeps whatever data set it had.
     */
    protected void loadUserAndConversation() {
        setTitle(getIntent().getStringExtra("io.cynevel.intent.conversation.title"));
        User.fetchEventUsers()
                .addDoneCallback(new DoneCallback<ArrayList<User>>() {
                    @Override
                    public void onDone(ArrayList<User> result) {
                        app.getParticipantProvider().setDataset(result);
                        ConversationActivity.this.initLayer();
                    }
                }).addFailCallback(new FailCallback() {
            @Override
            public void onFail(Object error) {
                onError((Error) error);
            }

            // Reached through onFail with the cast error, which is not used; the flow simply
            // continues to initLayer.
            public void onError(Error error) {
                ConversationActivity.this.initLayer();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2, the login started in checkLoginAndLoad, is handled. Any result
        // other than RESULT_OK shows the not-logged-in message instead of loading.
        if (2 == requestCode) {
            if (resultCode == RESULT_OK) {
                loadUserAndConversation();
            } else {
                stateView.showErrorRetryable(getString(R.string.user_not_logged_in), false);
            }
        }
    }


    protected void initLayer() {
        AppLog.info("ConversationActivity", "Init layer: layer:///apps/production/YOUR_LAYER_APP_ID");
        User.fetchMe().addDoneCallback(new DoneCallback<User>() {
            @Override
            public void onDone(User user) {
                AppLog.info("ConversationActivity", "get me done");
                // The Layer client is initialised for the fetched user's id before the auth
                // provider's result is requested. That promise then calls this activity's onDone
                // or onFail.
                app.initLayerClient(user.id());
                app.getAuthProvider().getResult()
                        .addCallbacks(ConversationActivity.this, ConversationActivity.this);
            }
        }).addFailCallback(new FailCallback() {
            @Override
            public void onFail(Object error) {
                onError((Error) error);
            }

            // Failing to fetch the current user is treated as being logged out: the stored user is
            // cleared and a message is shown.
            public void onError(Error error) {
                // Show error
                app.getUserManager().setCurrentUser((User) null);
                showMessage(getString(R.string.user_not_logged_in));
            }
        });
    }

}
