/*
 * Shows the signed-in user's chat conversations in a Layer Atlas conversation list. Start-up is a
 * chain of calls. setupView shows loading and calls loadUsers, which fetches the event's users
 * into the application's participant provider and then calls initLayer, whether or not that fetch
 * succeeded. initLayer fetches the signed-in user, starts the Layer client with that id, waits for
 * the auth provider's result, and then calls initConversations to bind the list. A failure of the
 * signed-in-user fetch or of authentication reaches this fragment's own FailCallback methods,
 * which show an error whose retry restarts the chain at loadUsers.
 */
package io.cynevel.app.views.user.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.layer.atlas.AtlasConversationsRecyclerView;
import com.layer.atlas.adapters.AtlasConversationsAdapter;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.model.User;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.chat.ConversationActivity_;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class UserConversationFragment
    extends PageFragment
    implements FailCallback
{

    /**
     * Assigned in UserConversationFragment_.onViewChanged once the view exists, and set back to
     * null in its onDestroyView.
     */
    protected StateView stateView;

    protected AtlasConversationsRecyclerView conversationsList;

    protected TFApplication application;

    /**
     * Starts at 0 and is set from the fetched user in initLayer; until then, openConversation
     * compares participants against "0".
     */
    private Long currentUserId = 0L;

    /**
     * application is assigned only here, before the fragment is attached, and every step of the
     * load chain reads it.
     */
    public static UserConversationFragment_ create(Activity activity) {
        UserConversationFragment_ fragment = new UserConversationFragment_();
        fragment.application = (TFApplication) activity.getApplication();
        return fragment;
    }

    public void setupView() {
        stateView.showLoading();
        stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.showLoading();
                loadUsers();
            }
        });
        // The retry handler calls this same loadUsers, so the first load and a retry follow one
        // path.
        loadUsers();
    }

    protected void openConversation(Conversation conversation) {
        AppLog.info("UserConversationFragment", "Open conversion: " + conversation);
        for (String participant : conversation.getParticipants()) {
            // Participants are strings and the id is a Long, so the id is turned into its decimal
            // string first; with id 42, a participant "42" is skipped.
            if (participant.equals(currentUserId + "")) {
                continue;
            }
            AppLog.info("UserConversationFragment", "Opening conversation for user: " + participant);
            Intent intent = new Intent(getContext(), ConversationActivity_.class);
            intent.putExtra("io.cynevel.intent.conversation.user", participant);
            startActivity(intent);
            // Only the first participant that is not the current user is opened; if every
            // participant equals the current id, no activity starts.
            break;
        }
    }

    public void onError(Error e) {
        showError(e.getMessage());
    }

    protected void showError(String message) {
        stateView.showErrorWithRetry(message);
    }

    @Override
    public void onFail(Object o) {
        // The failure object must be an Error; the cast throws a ClassCastException for anything
        // else.
        this.onError((Error) o);
    }

    @Override
    public int getTitleResId() {
        return R.string.user_conversation_tab;
    }

    protected void loadUsers() {
        AppLog.info("UserConversationFragment", "Load data");
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // On success the event's users become the participant provider's dataset before Layer
        // starts, so the list built later in initConversations uses them.
        User.fetchEventUsers().addDoneCallback(new DoneCallback<ArrayList<User>>() {
            @Override
            public void onDone(ArrayList<User> users) {
                AppLog.info("UserConversationFragment", "Get user done");
                application.getParticipantProvider().setDataset(users);
                initLayer();
            }
        }).addFailCallback(new FailCallback() {
            public void onError(Error e) {
                // A failed user fetch still continues to initLayer, so the conversations load with
                // whatever dataset the provider already holds.
                initLayer();
            }

            @Override
            public void onFail(Object o) {
                this.onError((Error) o);
            }
        });
    }

    protected void initLayer() {
        AppLog.info("UserConversationFragment", "Layer init");
        User.fetchMe().addDoneCallback(new DoneCallback<User>() {
            @Override
            public void onDone(User user) {
                // Stored for openConversation, which has to skip the current user among a
                // conversation's participants.
                currentUserId = user.id();
                application.initLayerClient(user.id());
                // Passing this fragment as the fail callback sends an authentication failure to
                // showError, which offers retry.
                application.getAuthProvider().getResult().addCallbacks(new DoneCallback()
                {
                    @Override
                    public void onDone(Object result) {
                        AppLog.info("UserConversationFragment", "Layer auth done");
                        initConversations();
                    }
                }, UserConversationFragment.this);
            }
        }).addFailCallback(this);
    }

    protected void initConversations() {
        AppLog.info("UserConversationFragment", "Init");
        // The Layer client, participant provider and Picasso all come from the application, so
        // initLayer must have started the client before this runs.
        conversationsList
            .init(application.getLayerClient(), application.getParticipantProvider(), application.getPicasso())
            .setOnConversationClickListener(new AtlasConversationsAdapter.OnConversationClickListener() {
                @Override
                public void onConversationClick(AtlasConversationsAdapter adapter, Conversation conversation) {
                    openConversation(conversation);
                }

                @Override
                public boolean onConversationLongClick(final AtlasConversationsAdapter adapter, final Conversation conversation) {
                    new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.conversation_delete_title))
                        .setPositiveButton(getString(R.string.conversation_delete_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletes the conversation for all participants, not just locally,
                                // and then refreshes the adapter so the list is rebuilt.
                                conversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
                                adapter.refresh();
                            }
                        })
                        .setNegativeButton(getString(R.string.conversation_delete_negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                    // Returning true reports the long click as handled.
                    return true;
                }
            });
        // Content is shown only now, after authentication and binding, so the loading state covers
        // the whole chain.
        stateView.showContent();
        conversationsList.invalidate();
        conversationsList.refresh();
    }
}
