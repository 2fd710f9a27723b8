/*
 * Adds AndroidAnnotations view binding and threading to UserConversationFragment. During onCreate
 * it registers itself as a listener on its own notifier. onViewCreated then fires onViewChanged,
 * which looks up the state view and the conversation list and calls setupView. loadUsers runs
 * inside a background task, while showError and initConversations are forwarded to the UI thread,
 * so these two view-changing steps run there even when callbacks arrive on other threads.
 */
package io.cynevel.app.views.user.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.layer.atlas.AtlasConversationsRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

public final class UserConversationFragment_
    extends UserConversationFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier around init_ is what makes the
        // registerOnViewChangedListener call in init_ attach to this fragment; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // When the superclass returns no view, the conversation layout is inflated here, so
            // rootView is set before onViewCreated looks views up through it.
            rootView = inflater.inflate(R.layout.user_list_conversation_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and starts the load chain.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            // Returns null before a view exists and after onDestroyView.
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The bound views are dropped along with the view hierarchy and are assigned again by the
        // next onViewChanged.
        stateView = null;
        conversationsList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stateView = ((StateView) hasViews.findViewById(R.id.multistate));
        conversationsList = ((AtlasConversationsRecyclerView) hasViews.findViewById(R.id.conversations_list));
        // setupView uses both views, so it is called only after both lookups.
        setupView();
    }

    @Override
    protected void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserConversationFragment_.super.showError(message);
            }

        }, 0L);
    }

    @Override
    protected void loadUsers() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserConversationFragment_.super.loadUsers();
                } catch (Throwable e) {
                    // Throwables from the load go to the default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void initConversations() {
        // initConversations binds the list and changes the state view, so it is posted to the UI
        // thread; the authentication callback that calls it may arrive on another thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserConversationFragment_.super.initConversations();
            }

        }, 0L);
    }

}
