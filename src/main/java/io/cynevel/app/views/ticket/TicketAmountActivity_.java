/*
 * Binds TicketAmountActivity's twelve views from ticket_amount_activity through the
 * androidannotations notifier and then runs setupViews(). onCreate registers this activity as the
 * listener while its notifier is current, and each setContentView variant fires onViewChanged.
 */
package io.cynevel.app.views.ticket;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.cynevel.app.widgets.HeaderView;
import io.cynevel.sdw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of TicketAmountActivity that binds its views on every content change and then runs
 * setupViews().
 */
@SuppressLint("Registered")
public final class TicketAmountActivity_ extends TicketAmountActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ lands on this activity's notifier, and the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers the binding and setupViews().
        setContentView(R.layout.ticket_amount_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View findViewById(int id) {
        // Only delegates to the activity's own lookup; onViewChanged reaches it through HasViews.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every content change rebinds all fields and runs setupViews() again, which rereads the
        // extras and resets the listeners; amount keeps its current value.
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
        header = ((HeaderView) hasViews.findViewById(R.id.header));
        titleContainer = hasViews.findViewById(R.id.title_container);
        // The category text sits in item_name and the ticket name in item_title.
        category = ((TextView) hasViews.findViewById(R.id.item_name));
        name = ((TextView) hasViews.findViewById(R.id.item_title));
        description = ((TextView) hasViews.findViewById(R.id.item_description));
        price = ((TextView) hasViews.findViewById(R.id.item_price));
        amountText = ((TextView) hasViews.findViewById(R.id.amount));
        total = ((TextView) hasViews.findViewById(R.id.total));
        terms = ((TextView) hasViews.findViewById(R.id.terms));
        decrease = ((Button) hasViews.findViewById(R.id.amount_decrease));
        increase = ((Button) hasViews.findViewById(R.id.amount_increase));
        buy = ((Button) hasViews.findViewById(R.id.buy));
        // setupViews() must come after all twelve fields are set, since it uses each of them.
        setupViews();
    }

}
