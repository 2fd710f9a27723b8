/*
 * Wires the deal screen's views and starts loading once the layout exists. onCreate temporarily
 * installs its own notifier, so the listener registration in restoreAnnotationState lands on it,
 * and then restores the previous notifier. Every setContentView overload notifies it, which calls
 * onViewChanged. That method looks up the header, text and container views by id and then calls
 * loadDeal, so the deal is bound only after all view fields are set.
 */
package io.cynevel.app.views.deal.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.cynevel.app.widgets.GeneralItemView;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.sdw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class DealViewActivity_
        extends DealViewActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();

    private void restoreAnnotationState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        header = (HeaderView) hasViews.findViewById(R.id.header);
        description = (TextView) hasViews.findViewById(R.id.description);
        offerPrice = (TextView) hasViews.findViewById(R.id.offer_price);
        regularPrice = (TextView) hasViews.findViewById(R.id.regular_price);
        exhibitorContainer = (LinearLayout) hasViews.findViewById(R.id.exhibitor_container);
        exhibitorContent = (GeneralItemView) hasViews.findViewById(R.id.exhibitor_content);

        loadDeal();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping before registering, and restoring after super.onCreate, limits the registration
        // to this activity's notifier without disturbing the previous one.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationState);
        restoreAnnotationState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
        // Setting the layout triggers onViewChanged and so loadDeal. A later setContentView call
        // would look up the views again and load the deal a second time.
        setContentView(R.layout.deal_view_activity);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationState.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationState.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        annotationState.notifyViewChanged(this);
    }
}
