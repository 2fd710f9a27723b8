/*
 * Wraps the ticket payment screen for AndroidAnnotations. It sets the screen's layout and calls
 * setupViews once the content view exists. It also moves HTTP success and error callbacks onto the
 * UI thread before handing them to the parent class. During onCreate its own notifier is
 * installed, so the listener registered in init_ belongs to it. Every setContentView variant then
 * fires that notifier, which calls back into onViewChanged.
 */
package io.cynevel.app.views.ticket;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.sdw.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class TicketPaymentActivity_
    extends TicketPaymentActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier before init_ and super.onCreate makes any listener registered
        // meanwhile attach to it; the previous notifier is put back straight after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so setupViews sees the parent's state already created as well
        // as the views of this layout.
        setContentView(R.layout.ticket_payment_activity);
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
    public void onSuccess(final HttpResponse response) {
        // Posted with no delay under an empty id, so the parent's handler runs on the UI thread
        // whatever thread delivered the response.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TicketPaymentActivity_.super.onSuccess(response);
            }

        }, 0L);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setupViews();
    }

    @Override
    public void onError(final HttpResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // Same hand-off as onSuccess, for the parent's error handling.
                TicketPaymentActivity_.super.onError(response);
            }

        }, 0L);
    }

}
