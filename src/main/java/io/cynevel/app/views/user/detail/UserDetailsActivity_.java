/*
 * Concrete user details screen built on AndroidAnnotations. onCreate installs its own view-changed
 * notifier while the parent is created, then sets the user view layout. Setting any content view
 * fires that notifier. onViewChanged then looks up every view field the parent's bind methods use
 * and starts loadUser. bindUser is rerouted through the UI thread, so the parent's asynchronous
 * fetch callbacks can call it from whatever thread they run on.
 */
package io.cynevel.app.views.user.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.EventParticipant;
import io.cynevel.app.model.User;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class UserDetailsActivity_
    extends UserDetailsActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so the listener registered by init_ attaches to this notifier; the previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged and, through it, the first load of the user.
        setContentView(R.layout.user_view_activity);
    }

    private void init_(Bundle savedInstanceState) {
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
    public void bindUser(final EventParticipant participant, final User user, final ArrayList<BusinessCategory> categories) {
        // Hands the parent's bindUser to the UI thread with no delay, so the view updates it makes
        // run there whichever thread the fetch callback used.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UserDetailsActivity_.super.bindUser(participant, user, categories);
            }

        }, 0L);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All of these must be assigned before loadUser, which binds into them; a layout lacking
        // one of these ids leaves that field null.
        header = (HeaderView) hasViews.findViewById(R.id.header);
        image = (NetworkImageView) hasViews.findViewById(R.id.image);
        stateView = (StateView) hasViews.findViewById(R.id.multistate);
        description = (TextView) hasViews.findViewById(R.id.description);
        eventsLayout = (LinearLayout) hasViews.findViewById(R.id.events_layout);
        chatLayout = (LinearLayout) hasViews.findViewById(R.id.chat_layout);
        categoriesLayout = (LinearLayout) hasViews.findViewById(R.id.categories_layout);
        organisationLayout = (LinearLayout) hasViews.findViewById(R.id.organisation_layout);
        companyLayout = (LinearLayout) hasViews.findViewById(R.id.company_layout);
        positionLayout = (LinearLayout) hasViews.findViewById(R.id.position_layout);
        // Loading starts here, once the views exist, rather than in onCreate.
        loadUser();
    }

}
