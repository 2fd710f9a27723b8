/*
 * Adds AndroidAnnotations view binding and UI-thread dispatch to UserListActivity. onCreate
 * registers this activity as a listener on its own notifier and then sets the layout. Each
 * setContentView overload notifies that listener, and its onViewChanged looks up the tab strip,
 * header, state view and pager, then calls setupViews. showContent runs as a UI-thread task.
 */
package io.cynevel.app.views.user.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

@SuppressLint("Registered")
public final class UserListActivity_
    extends UserListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while init_ and super.onCreate run, so the
        // registration in init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored, but setContentView notifies
        // through this activity's own notifier field, so the listener registered in init_ still
        // fires.
        setContentView(R.layout.user_list_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public android.view.View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the content is set, so the lookups in onViewChanged
        // find views in the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = ((SlidingTabLayout) hasViews.findViewById(R.id.sliding_tabs));
        header = ((HeaderView) hasViews.findViewById(R.id.header));
        stateView = ((StateView) hasViews.findViewById(R.id.multistate));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        // setupViews runs within onCreate, through setContentView, once all four views are bound.
        setupViews();
    }

    @Override
    public void showContent() {
        // requireLogin and onActivityResult both reach showContent through this override, so
        // adding pages and switching visibility run as a UI-thread task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserListActivity_.super.showContent();
            }

        }, 0L);
    }

}
