/*
 * Extends the event list fragment with thread dispatch and view lookup from the AndroidAnnotations
 * runtime. loadEvents runs the parent's work on BackgroundExecutor, and displayEvents posts the
 * parent's UI update to the main thread, so a query started by refresh ends with a UI update. The
 * root view is cached from onCreateView until onDestroyView so that findViewById can search it.
 * View-change listeners are notified once the view exists.
 */
package io.cynevel.app.views.event.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.cynevel.app.model.event.EventItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class EventListFragmentBinder
        extends EventListFragment
        implements HasViews {

    private View rootView;

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    /**
     * Returns null when no view exists, which is before onCreateView and after onDestroyView.
     */
    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while the parent's onCreate runs, then restores the
        // previous notifier.
        OnViewChangedNotifier previousHelper =
                OnViewChangedNotifier.replaceNotifier(helper);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.notifyViewChanged(this);
    }

    private void restoreState(
            @SuppressWarnings({"unused", "RedundantSuppression"})
            Bundle savedInstanceState) {
    }

    @Override
    public void displayEvents(final List<EventItem> items) {
        // Runs the parent's list update on the main thread with no delay, because the load calls
        // this from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EventListFragmentBinder.super.displayEvents(items);
            }
        }, 0);
    }

    @Override
    public void loadEvents() {
        // The parent's query runs on a background executor thread. Any Throwable is passed to the
        // default uncaught exception handler and is not rethrown here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    EventListFragmentBinder.super.loadEvents();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
