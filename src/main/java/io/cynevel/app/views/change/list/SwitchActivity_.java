/*
 * Binds the event list screen's views and moves result callbacks onto the UI thread. Registering
 * as a view-change listener during onCreate makes every setContentView look up the state view and
 * recycler, then run loadEvents. onError and onSuccess are each posted through UiThreadExecutor
 * with no delay, so the base handling that touches views runs on the UI thread whatever thread
 * delivered the result.
 */
package io.cynevel.app.views.change.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class SwitchActivity_
    extends SwitchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate, so the registration in
        // restoreState attaches to this activity's notifier. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after onCreate fires onViewChanged, which binds views and starts
        // loadEvents. Each later setContentView call would do both again.
        setContentView(R.layout.switch_activity);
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
    public void onError(final Error e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SwitchActivity_.super.onError(e);
            }

        }
        , 0);
    }

    @Override
    public void onSuccess(final ArrayList<EventInfoItem> response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SwitchActivity_.super.onSuccess(response);
            }

        }
        , 0);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must exist in the inflated layout, because findViewById returns null for a
        // missing id and loadEvents uses the recycler at once.
        stateView = ((StateView) hasViews.findViewById(R.id.multistate));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler));
        loadEvents();
    }

}
