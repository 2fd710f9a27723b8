/*
 * Wires view binding into TicketActivity through the androidannotations notifier. onCreate
 * registers this activity as the listener, every setContentView variant fires onViewChanged, and
 * onViewChanged binds the three views and calls init().
 */
package io.cynevel.app.views.ticket;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of TicketActivity that binds its views on every content change and then runs init().
 */
@SuppressLint("Registered")
public final class TicketActivity_ extends TicketActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current only while init_ and super.onCreate run, so the
        // listener is registered on it; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, and this call binds the views and runs init(),
        // which loads the tickets.
        setContentView(R.layout.ticket_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Any later content change binds the views again and reruns init(), which starts another
     * fetch.
     */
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
    public void onViewChanged(HasViews hasViews) {
        // The fields are bound before init() because setupHeader, setupList and loadTickets all
        // use them.
        header = ((HeaderView) hasViews.findViewById(R.id.header));
        recycler = ((RecyclerView) hasViews.findViewById(R.id.recycler));
        stateView = ((StateView) hasViews.findViewById(R.id.multistate));
        init();
    }

}
