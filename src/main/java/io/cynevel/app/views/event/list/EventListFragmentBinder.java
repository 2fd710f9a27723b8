package io.cynevel.app.views.event.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.cynevel.app.model.event.EventItem;

import java.util.List;

public final class EventListFragmentBinder
        extends EventListFragment
        implements org.androidannotations.api.a.a_2 {

    private View rootView;

    private final org.androidannotations.api.a.c_2 helper = new org.androidannotations.api.a.c_2();

    @Override
    public View findViewById(int p1) {
        // Null before onCreateView and after onDestroyView.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(p1);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.a.c_2 previousHelper =
                org.androidannotations.api.a.c_2.a(helper);
        // State is restored before the superclass onCreate runs.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.a.c_2.a(previousHelper);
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
        // Drops the reference so the destroyed view is not kept and lookups return null.
        rootView = null;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.a(this);
    }

    private void restoreState(
            @SuppressWarnings({"unused", "RedundantSuppression"})
            Bundle savedInstanceState) {
    }

    @Override
    public void displayEvents(final List<EventItem> items) {
        org.androidannotations.api.b_2.a("", new Runnable() {

            @Override
            public void run() {
                // Calls the superclass display from inside the Runnable instead of on the calling
                // thread.
                EventListFragmentBinder.super.displayEvents(items);
            }
        }, 0);
    }

    @Override
    public void loadEvents() {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.a_3("", 0, "") {
            @Override
            public void a() {
                try {
                    EventListFragmentBinder.super.loadEvents();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
