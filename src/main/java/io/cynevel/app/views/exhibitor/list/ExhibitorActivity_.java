/*
 * Concrete exhibitor list activity. It binds the state view and calls initViews whenever content
 * is set, and it moves onDataLoaded onto the UI thread. Around super.onCreate, its own notifier is
 * installed as the current one so the registration in initBinder lands on it, and then the
 * previous notifier is restored.
 */
package io.cynevel.app.views.exhibitor.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

@SuppressLint("Registered")
public final class ExhibitorActivity_ extends ExhibitorActivity implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        // The swap must wrap super.onCreate so that registration goes to this activity's notifier
        // and not to another one.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder);
        initBinder(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
        // Setting the layout fires notifyViewChanged, which calls onViewChanged and then
        // initViews. Each setContentView call reruns that setup.
        setContentView(R.layout.exhibitor_activity);
    }


    private
    void initBinder(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public
    void onDataLoaded(final Boolean success) {
        // Posted with no delay, so the update service may report from any thread while the views
        // are touched only on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public
            void run() {
                ExhibitorActivity_.super.onDataLoaded(success);
            }
        }, 0L);
    }

    @Override
    public
    void onViewChanged(HasViews hasViews) {
        // Bound first because initViews shows the loading state through it right away.
        stateView = (StateView) hasViews.findViewById(R.id.multistate);
        initViews();
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public
    void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        binder.notifyViewChanged(this);
    }

    @Override
    public
    void setContentView(View view) {
        super.setContentView(view);
        binder.notifyViewChanged(this);
    }

    @Override
    public
    void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        binder.notifyViewChanged(this);
    }
}
