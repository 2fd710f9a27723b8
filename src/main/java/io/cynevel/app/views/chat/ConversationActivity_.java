/*
 * Binds the chat screen's views and moves view-touching calls onto the UI thread. Registering as a
 * view-change listener during onCreate makes each setContentView look up the state view, composer,
 * historic fetch layout, message list and header, then run checkLoginAndLoad. showMessage,
 * setTitle and startConversation can be reached from async callbacks, so each is posted through
 * UiThreadExecutor with zero delay before the base version runs.
 */
package io.cynevel.app.views.chat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.layer.atlas.AtlasHistoricMessagesFetchLayout;
import com.layer.atlas.AtlasMessageComposer;
import com.layer.atlas.AtlasMessagesRecyclerView;

import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationActivity_
    extends ConversationActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed only for super.onCreate, so the registration in restoreState
        // goes to this activity's notifier. The earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, so the views are bound before
        // checkLoginAndLoad touches them.
        setContentView(R.layout.conversation_activity);
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConversationActivity_.super.showMessage(message);
            }

        }
        , 0);
    }

    /**
     * Title updates from the user fetch callback in the base class arrive here and are applied on
     * the UI thread.
     */
    @Override
    protected void setTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConversationActivity_.super.setTitle(title);
            }

        }
        , 0);
    }

    /**
     * Because the work is posted, this returns before the conversation is set up, and onDone
     * finishes without waiting for it.
     */
    @Override
    public void startConversation(final String me) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConversationActivity_.super.startConversation(me);
            }

        }
        , 0);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five views must exist in the layout. checkLoginAndLoad uses stateView and header at
        // once, and setupConversation uses the rest.
        stateView = ((io.cynevel.app.widgets.StateView) hasViews.findViewById(R.id.multistate));
        messageComposer = ((AtlasMessageComposer) hasViews.findViewById(R.id.message_composer));
        historicSyncLayout = ((AtlasHistoricMessagesFetchLayout) hasViews.findViewById(R.id.historic_sync_layout));
        messagesList = ((AtlasMessagesRecyclerView) hasViews.findViewById(R.id.messages_list));
        header = ((HeaderView) hasViews.findViewById(R.id.header));
        checkLoginAndLoad();
    }

}
