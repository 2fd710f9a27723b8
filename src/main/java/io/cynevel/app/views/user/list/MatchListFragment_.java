/*
 * Adds AndroidAnnotations threading and view lookup to MatchListFragment. loadMatches runs the
 * base fetch inside a BackgroundExecutor task, and showMatches runs the base display as a
 * UI-thread task, so network work and view changes each stay on their own thread. rootView holds
 * the created view for findViewById until onDestroyView clears it.
 */
package io.cynevel.app.views.user.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import io.cynevel.app.model.User;

import java.util.List;

public final class MatchListFragment_
    extends MatchListFragment
    implements HasViews
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in while init_ and super.onCreate run, then the
        // previous one is restored, so listeners registered in that window attach to this
        // fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init_ registers no listener, so nothing is bound here; the base class looks up its own
        // views in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView, when no view is held.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    protected void showMatches(final List<User> users) {
        // The base showMatches changes the adapter and the state view, so it has to run on the UI
        // thread even though the fetch result arrives from background work.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MatchListFragment_.super.showMatches(users);
            }

        }, 0L);
    }

    @Override
    protected void loadMatches() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MatchListFragment_.super.loadMatches();
                } catch (Throwable e) {
                    // Any throwable from the fetch setup goes to the default uncaught-exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
